/*
 * Manages receiver groups and their members through SQL on the group table, the group-user link
 * table and a user table whose table and column names come from engine configuration. Read methods
 * build SQL with positional parameters and run it on a connection from NotifyEngine.newBusDB(). A
 * DBProcess callback then fills beans cloned from a caller-supplied template bean, and for each
 * group row it calls getGroupUsrList, which runs a nested query for that group's members. Write
 * methods change the group row first, then replace its membership by deleting and reinserting link
 * rows. When a message id is given, the t_msend_receive rows for that message mark groups and
 * users as checked.
 */
package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.util.MaxId;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods; the only shared state is the static maxId used to number new groups.
 */
public class RecvManager {
	
	/**
	 * 获取用户可用的接收人组列表（包括自定义的和系统创建的）
	 * @param groupBean  组的json bean
	 * @param userBean  用户的json bean
	 * @param msgId 消息ID
	 * @param userCode 用户编号
	 * @return 组列表
	 * @throws Exception Exception
	 */
	public static List<RandooJsonBean> getGroupListAll(
			final RandooJsonBean groupBean, final RandooJsonBean userBean,
			final Long msgId, String userCode) throws Exception {
		final List<RandooJsonBean> groupList = new ArrayList<>();
		DBConnection db = NotifyEngine.newBusDB();

		String sql = "SELECT DISTINCT A.*,"+
				"IF(B.id IS NOT NULL,'true','false') AS isChecked "+
				"FROM t_mstation_group A "+
				"LEFT JOIN "+
				"(SELECT C.* FROM t_msend_receive C "+
				" WHERE C.SEND_TYPE = 'group' ";
		DBParameter[] dbParaAttr = null;
		// Counts the placeholders: userCode always, plus one for msgId when it is present.
		int paraSize = 1;// 参数个数

		if (msgId != null) {
			paraSize++;
		}

		dbParaAttr = new DBParameter[paraSize];

		if (msgId != null) {
			sql += "AND C.SEND_id = ? ";
			// The msgId placeholder sits inside the subquery, before the OWNER placeholder, so it
			// takes the earlier slot. With msgId 5, paraSize is 2, slot 0 holds 5 and slot 1 holds
			// userCode; with no msgId, slot 0 holds userCode.
			dbParaAttr[paraSize - 2] = new DBParameter(DBParameter.DB_TYPE_LONG, msgId);
		}

		// The LEFT JOIN matches a group to send rows whose RECEIVE_OBJECT equals its name, so
		// isChecked is 'true' only when such a row exists.
		sql += ") B ON A.GROUP_NAME = B.RECEIVE_OBJECT " + "WHERE "
				+ "(A.OWNER = ? AND A.GROUP_TYPE = 'user') "
				+ "OR A.GROUP_TYPE = 'system' ";

		dbParaAttr[paraSize - 1] = new DBParameter(DBParameter.DB_TYPE_STRING, userCode);

		db.query(sql, dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					RandooJsonBean group = groupBean.createBean();
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME")); 
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					
					String isChecked = rs.getString("isChecked");
					// Without msgId the subquery is not limited to one message, so a match from
					// any message could set the column; it is ignored and "false" is stored.
					if(msgId != null){
						group.set("isChecked", isChecked);
					}else {
						group.set("isChecked", "false");
					}

					group.set("createTime", rs.getTimestamp("CREATE_TIME")); 

					// Passes the group's own isChecked down, so a checked group marks every member
					// checked; this member query runs once per group row while the outer result
					// set is still being read.
					group.set("userList", getGroupUsrList(userBean, rs.getLong("id"),msgId, group.get("isChecked").toString()));
					groupList.add(group);
				}
			}
		});

		return groupList;
	}
	
	/**
	 * 获取分组列表
	 * @param userCode userCode
	 * @param page page
	 * @param rows rows
	 * @param name name
	 * @param remark remark
	 * @param groupBean groupBean
	 * @param userBean userBean
	 * @return List
	 * @throws Exception Exception
	 */
	public static List<RandooJsonBean> getGroupList(String userCode, Integer page, Integer rows, String name,
			String remark, final RandooJsonBean groupBean, final RandooJsonBean userBean) throws Exception {

		final List<RandooJsonBean> groupList = new ArrayList<>();
		// Records which optional filters were appended, in SQL order, so the parameter loop can
		// fill the matching slots.
		List<String> strList = new ArrayList<>();//条件字段集合
		
		String sql = "SELECT DISTINCT A.* FROM t_mstation_group A "//自己创建的，或系统的
				+ "WHERE A.GROUP_NAME != 'ALL' AND "
				+ "((A.OWNER = ? AND A.GROUP_TYPE = 'user') "
				+ "OR A.GROUP_TYPE = 'system') ";

		if(name != null && !"".equals(name)){
			sql+= "AND A.GROUP_NAME LIKE ? ";
			strList.add("name");
		}
				
		if(remark != null && !"".equals(remark)){
			sql += "AND A.GROUP_REMARK LIKE ? ";
			strList.add("remark");
		}
		
		// Uses the LIMIT offset, count form: page is bound as the offset and rows as the count.
		sql += "ORDER BY A.CREATE_TIME DESC LIMIT ? , ? ";
		
		// Holds the filters plus userCode and the two LIMIT values. With name and remark both set,
		// the size is 5: [0] userCode, [1] %name%, [2] %remark%, [3] page, [4] rows.
		DBParameter[] dbParaAttr = new DBParameter[strList.size() + 3];
		
		dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_STRING, userCode);
		
		// Slot i takes filter i-1, because slot 0 is already taken by userCode.
		for(int i = 1; i <= strList.size(); i++){
			if("name".equals(strList.get(i - 1))){
				dbParaAttr[i] = new DBParameter(DBParameter.DB_TYPE_STRING, "%" + name +"%");
			}else if("remark".equals(strList.get(i - 1))){
				dbParaAttr[i] = new DBParameter(DBParameter.DB_TYPE_STRING, "%" + remark +"%");
			}
		}
		
		dbParaAttr[strList.size()+1] = new DBParameter(DBParameter.DB_TYPE_INT, page);
		dbParaAttr[strList.size()+2] = new DBParameter(DBParameter.DB_TYPE_INT, rows);
		
		DBConnection  connection = NotifyEngine.newBusDB();
		connection.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					RandooJsonBean group = groupBean.createBean();
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME")); 
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					group.set("createTime", rs.getTimestamp("CREATE_TIME")); 
					// A null msgId and an empty isChecked make getGroupUsrList mark every user
					// "false".
					group.set("userList", getGroupUsrList(userBean, rs.getLong("id"),null, ""));
					groupList.add(group);
				}
			}
		});
		return groupList;
	}
	
	/**
	 * 获取分组数
	 * @param userCode userCode
	 * @param name name
	 * @param remark remark
	 * @return int
	 * @throws Exception Exception
	 */
	public static int getGroupListCount(String userCode, String name, String remark) throws Exception {
		
		List<String> strList = new ArrayList<>();//条件字段集合
		
		String sql = "SELECT COUNT(A.id) count FROM t_mstation_group A "
				+ "WHERE A.GROUP_NAME != 'ALL' "
				+ " AND ((A.OWNER = ? AND A.GROUP_TYPE = 'user') "
				+ "OR A.GROUP_TYPE = 'system') ";

		if(name != null && !"".equals(name)){
			sql+= "AND A.GROUP_NAME LIKE ? ";
			strList.add("name");
		}
				
		if(remark != null && !"".equals(remark)){
			sql += "AND A.GROUP_REMARK LIKE ? ";
			strList.add("remark");
		}
		
		// Uses the same filter layout as getGroupList, but with no LIMIT slots, so the size is the
		// number of filters plus one.
		DBParameter[] dbParaAttr = new DBParameter[strList.size() + 1];
		
		dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_STRING, userCode);
		
		for(int i = 1; i <= strList.size(); i++){
			if("name".equals(strList.get(i - 1))){
				dbParaAttr[i] = new DBParameter(DBParameter.DB_TYPE_STRING, "%" + name +"%");
			}else if("remark".equals(strList.get(i - 1))){
				dbParaAttr[i] = new DBParameter(DBParameter.DB_TYPE_STRING, "%" + remark +"%");
			}
		}
		
		// 每次调用各有自己的计数, 并发的调用互不覆盖
		final int[] groupCount = new int[1];
		DBConnection  connection = NotifyEngine.newBusDB();
		connection.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					// COUNT returns a single row, so the loop stores it once.
					groupCount[0] = rs.getInt("count"); 
				}
			}
		});
		
		// Stays 0 if the query returns no row.
		return groupCount[0];
	}

	/**
	 * 获取分组详情
	 * @param groupBean groupBean
	 * @param userBean userBean
	 * @param id id
	 * @return RandooJsonBean
	 * @throws Exception Exception
	 */
	public static RandooJsonBean getGroupDetail(final RandooJsonBean groupBean, final RandooJsonBean userBean, long id) throws Exception {

		// Created before the query, so an unknown id returns an empty bean rather than null.
		final RandooJsonBean group = groupBean.createBean();
		String sql = "SELECT DISTINCT A.* FROM t_mstation_group A "
				+ "WHERE A.id = ? ";

		DBParameter[] dbParaAttr = new DBParameter[1];
		dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_LONG, id);

		DBConnection  connection = NotifyEngine.newBusDB();
		connection.query(sql, dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME")); 
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					group.set("createTime", rs.getTimestamp("CREATE_TIME"));
					group.set("userList", getGroupUsrList(userBean, rs.getLong("id"), null,""));
				}
			}
		});
		return group;
	}
	
	/**
	 * 获取组用户列表
	 * @param userBean userBean
	 * @param groupId groupId
	 * @param msgId msgId
	 * @param isChecked isChecked
	 * @return List
	 * @throws Exception Exception
	 */
	public static List<RandooJsonBean> getGroupUsrList(final RandooJsonBean userBean, long groupId, Long msgId, final String isChecked) throws Exception {
		final List<RandooJsonBean> userList = new ArrayList<>();
		
		int paraSize = 0;//参数初始化
		// The configured table and column names are joined into the SQL text; only msgId and
		// groupId are bound as parameters.
		String sql = "SELECT DISTINCT C."+NotifyEngine.engine.mstation.getUserIdField() +" AS USER_ID, "
				+"C."+NotifyEngine.engine.mstation.getUserNameField() +" AS USER_NAME, "
				+"IF(D.id IS NOT NULL, 'true','false') AS isChecked "
				+ "FROM t_group_user A "
				+"INNER JOIN t_mstation_group B ON A.GROUP_id = B.id "
				+"INNER JOIN "+NotifyEngine.engine.mstation.getUserTable() +" C ON A.GROUP_USER = C."+NotifyEngine.engine.mstation.getUserIdField()
				+" LEFT JOIN "
				+"(SELECT E.* FROM t_msend_receive E "
				+" WHERE E.SEND_TYPE = 'user' ";
		
		DBConnection db = NotifyEngine.newBusDB();
		if(msgId != null){
			paraSize = 1;
		}
		
		// With msgId, slot 0 holds msgId for the subquery and slot 1 holds groupId for the outer
		// WHERE; without it, the single slot holds groupId.
		DBParameter[] dbParaAttr = new DBParameter[paraSize+1];
		String sqlEnd = "";
		
		if(msgId != null){
			sqlEnd += "AND E.SEND_id = ? ";
			dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_LONG, msgId);
			dbParaAttr[1] = new DBParameter(DBParameter.DB_TYPE_LONG, groupId);
		}else{
			dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_LONG, groupId);
		}
		
		// Matches a member to send rows of type 'user' whose RECEIVE_OBJECT is that user's code.
		sqlEnd += ") D ON A.GROUP_USER = D.RECEIVE_OBJECT "//接收人已选中
				+"WHERE A.GROUP_id = ?";
		
		sql += sqlEnd;
		
		db.query(sql, dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					RandooJsonBean user = userBean.createBean();
					user.set("code", rs.getString("USER_ID"));
					user.set("name", rs.getString("USER_NAME"));
					// The first matching case wins: a checked group checks all members; otherwise,
					// with msgId, each user keeps its own join result; otherwise the user is
					// "false".
					if("true".equals(isChecked)){//组已选中时组内用户全部选中
						user.set("isChecked", "true");
					}else if(msgId != null){
						user.set("isChecked", rs.getString("isChecked"));
					}else{
						user.set("isChecked", "false");
					}
					userList.add(user);
				}
			}
		});
		return userList;
	}

	/**
	 * 新增group
	 * @param name name
	 * @param remark remark
	 * @param desc desc
	 * @param userArray userArray
	 * @param type type
	 * @param userCode userCode
	 * @throws Exception Exception
	 */
	public static void addGroup(String name, String remark, String desc, String[] userArray, String type, String userCode) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		
		// Takes the next id from the shared maxId generator, so the group row and its member rows
		// share one id.
		long groupId = maxId.getNextId();
		
		final String sqlGroupInsert = "INSERT INTO t_mstation_group(id,GROUP_NAME,GROUP_REMARK,GROUP_DESC,GROUP_TYPE,OWNER) VALUES (?,?, ?, ?, ?, ?)";
		DBParameter[] dbParamArr = new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_LONG, groupId),
				new DBParameter(DBParameter.DB_TYPE_STRING, name),
				new DBParameter(DBParameter.DB_TYPE_STRING, remark),
				new DBParameter(DBParameter.DB_TYPE_STRING, desc),
				new DBParameter(DBParameter.DB_TYPE_STRING, type),
				new DBParameter(DBParameter.DB_TYPE_STRING, userCode)
		};
		// The group row is inserted before its members are linked to its id.
		db.update(sqlGroupInsert,dbParamArr);
		
		addGroupUser(groupId, userArray);
	}
	
	/**
	 * 编辑group
	 * @param id id
	 * @param name name
	 * @param remark remark
	 * @param desc desc
	 * @param userArray userArray
	 * @throws Exception Exception
	 */
	public static void updateGroup(Long id, String name, String remark, String desc, String[] userArray) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		
		final String sqlGroupUpdate = "UPDATE t_mstation_group SET GROUP_NAME = ?, GROUP_REMARK = ?, GROUP_DESC = ? WHERE id = ?";
		DBParameter[] dbParamArr = new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_STRING, name),
				new DBParameter(DBParameter.DB_TYPE_STRING, remark),
				new DBParameter(DBParameter.DB_TYPE_STRING, desc),
				new DBParameter(DBParameter.DB_TYPE_LONG, id)
		};
		// Updates only the name, remark and description; the type and owner stay unchanged.
		db.update(sqlGroupUpdate,dbParamArr);//更新分组信息
		
		// Membership is replaced, not merged: old links go first so that userArray becomes the
		// full member set, and skipping this leaves the old rows beside the new ones.
		delGroupUser(id);//删除已加入分组用户信息

		addGroupUser(id, userArray);//加入分组用户信息
	}
	
	/**
	 * 添加用户group
	 * @param groupId groupId
	 * @param userList userList
	 * @throws Exception Exception
	 */
	public static void addGroupUser(long groupId, String[] userList) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		// Opened once so that every insert in the loop uses the same connection, then closed after
		// the loop.
		db.open();
		
		final String sqlUserInsert = "INSERT INTO t_group_user (GROUP_id, GROUP_USER) VALUES (?, ?)";
		DBParameter[] dbParamUserArr = null;
		for (String userCode : userList) {
			// Null entries are skipped, so each inserted row has a user code.
			if(userCode != null){
				dbParamUserArr = new DBParameter[]{
						new DBParameter(DBParameter.DB_TYPE_LONG, groupId),
						new DBParameter(DBParameter.DB_TYPE_STRING, userCode)
				};
				db.update(sqlUserInsert,dbParamUserArr);
			}
		}
		
		db.close();
		
	}
	/**
	 * 删除用户group
	 * @param groupId groupId
	 * @throws Exception Exception
	 */
	public static void delGroupUser(long groupId) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		
		final String sqlUserDel = "DELETE FROM t_group_user WHERE GROUP_id = ?";
		DBParameter[] dbParamUserArr = new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_LONG, groupId)
		};
		db.update(sqlUserDel,dbParamUserArr);
	}

	/**
	 * 根据组Id删除组
	 * @param groupId groupId
	 * @throws Exception Exception
	 */
	public static void delGroup(long groupId) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		
		// Members are removed before the group row, so no link row is left pointing at a deleted
		// group.
		delGroupUser(groupId);//删除已加入分组用户信息
		
		final String sqlGroupDel = "DELETE FROM t_mstation_group WHERE id = ?";
		DBParameter[] dbParamArr = new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_LONG, groupId)
		};
		db.update(sqlGroupDel,dbParamArr);
		
	}
	
	/**
	 * 按用户名称获取接收人对象
	 * @param userBean userBean
	 * @param name name
	 * @return List
	 * @throws Exception Exception
	 */
	public static List<RandooJsonBean> getRecvByName(final RandooJsonBean userBean, String name) throws Exception {
		final List<RandooJsonBean> userList = new ArrayList<>();
		
		DBConnection db = NotifyEngine.newBusDB();
		// The filter column is the configured name field, as in the select list.
		String sql = "SELECT "+NotifyEngine.engine.mstation.getUserIdField() +" AS USER_ID, "
					+ NotifyEngine.engine.mstation.getUserNameField() +" AS USER_NAME "
					+ " FROM "+NotifyEngine.engine.mstation.getUserTable()
					+ " WHERE "+NotifyEngine.engine.mstation.getUserNameField() +" LIKE ?";
		
		// Wraps the name in % for a substring match; a null name becomes the literal text "null"
		// between the wildcards.
		DBParameter[] dbParaAttr = new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_STRING, "%" + name +"%")
		};
		db.query(sql, dbParaAttr, new DBProcess() {
			
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					RandooJsonBean user = userBean.createBean();
					user.set("code", rs.getString("USER_ID"));
					user.set("name", rs.getString("USER_NAME"));
					userList.add(user);
				}
			}
		});
		
		return userList;
	}
	
	

	/**
	 * Id generator tied to the group table name; addGroup calls it for each new group id.
	 */
	public static MaxId maxId = new MaxId("t_mstation_group");

}
