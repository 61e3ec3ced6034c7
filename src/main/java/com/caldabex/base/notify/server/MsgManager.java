package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.json.RandooJsonBean;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Message queries for the send, receive, draft and unread views, plus message detail, delete and
 * recipient lists. Every call opens its own connection from NotifyEngine.newBusDB().
 */
public class MsgManager {

	/**
	 * getType chooses the view: send, receive, draft or unread. Any other value, including null,
	 * throws before the database is touched. The receive and unread views also fill recvStatus
	 * from the joined receive row.
	 */
	public static List<RandooJsonBean> getMsgList(final RandooJsonBean jMsgBean, final RandooJsonBean jUserBean, 
								Integer page, Integer rows, String operateUser, final String getType) throws Exception{
		final List<RandooJsonBean> jMsgList = new ArrayList<RandooJsonBean>();
		
		String sql = "SELECT DISTINCT A.* ";
		if ("send".equals(getType)) {
			sql += ("FROM t_message_send A WHERE A.SEND_USER = ? AND A.SEND_STATUS != 'saved'");
		} else if ("receive".equals(getType)) {
			sql += ", B.RECEIVE_STATUS FROM t_message_send A LEFT JOIN t_message_receive B ON A.id = B.SEND_id WHERE B.RECEIVER = ? ";
		} else if ("draft".equals(getType)) {
			sql += "FROM t_message_send A WHERE A.SEND_STATUS = 'saved' AND A.SEND_USER = ? ";
		} else if ("unread".equals(getType)) {
			sql += ", B.RECEIVE_STATUS FROM t_message_send A LEFT JOIN t_message_receive B ON A.id = B.SEND_id WHERE B.RECEIVE_STATUS = 'unread' AND B.RECEIVER = ? ";
		} else {
			throw new Exception("请填写消息类型");
		}
		
		// In the LIMIT clause the first placeholder is the row offset and the second is the row
		// count. They are bound from page and rows in that order, so page is used as a raw offset.
		sql += " ORDER BY A.SEND_TIME DESC LIMIT ? , ? ";
		// The parameter order must match the placeholders: the user filter comes first in every
		// branch, then the offset, then the count.
		DBParameter[] dbParaAttr = new DBParameter[3];
		dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_STRING, operateUser);
		dbParaAttr[1] = new DBParameter(DBParameter.DB_TYPE_INT, page);
		dbParaAttr[2] = new DBParameter(DBParameter.DB_TYPE_INT, rows);
		
		DBConnection db = NotifyEngine.newBusDB();
		db.open();
		try {
		
			db.query(sql, dbParaAttr, new DBProcess(){
				public final void process(ResultSet rs) throws Exception {
					while (rs.next()) {
						final RandooJsonBean msgBean = jMsgBean.createBean();
						
						msgBean.set("id", rs.getLong("id"));
						msgBean.set("title", rs.getString("TITLE"));
						msgBean.set("content", rs.getString("CONTENT"));
						msgBean.set("sendStatus", rs.getString("SEND_STATUS"));
						msgBean.set("sendMode", rs.getString("SEND_MODE"));
						msgBean.set("timerType", rs.getString("TIMER_TYPE"));
						msgBean.set("triggerTime", rs.getTimestamp("TRIGGER_TIME"));
						msgBean.set("cycleInterval", rs.getInt("CYCLE_INTERVAL"));
						msgBean.set("sendUser", rs.getString("SEND_USER"));
						msgBean.set("sendTime", rs.getTimestamp("SEND_TIME"));
						msgBean.set("sendTimes", rs.getInt("SEND_TIMES"));
						msgBean.set("appendInterval", rs.getInt("APPEND_INTERVAL"));
						// Each row triggers a further query on a new connection to fetch its
						// recipient list.
						msgBean.set("toList", loadToList(jUserBean, rs.getLong("id")));
						if ("receive".equals(getType)) {
							msgBean.set("recvStatus", rs.getString("RECEIVE_STATUS"));
						} else if("unread".equals(getType)) {
							msgBean.set("recvStatus", rs.getString("RECEIVE_STATUS"));
						}
						
						jMsgList.add(msgBean);
					}
				
					
				}

				
			});
		
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	
		return jMsgList;
		
	}

	/**
	 * Counts distinct message ids, using the same getType values as getMsgList. Unknown types
	 * throw.
	 */
	public static int getMsgListCount(final String operateUser, String getType) throws Exception {
		
		String sql = "SELECT COUNT(DISTINCT A.id) AS count ";
		if ("send".equals(getType)) {
			sql += ("FROM t_message_send A WHERE A.SEND_USER = ? AND A.SEND_STATUS != 'saved'");
		} else if ("receive".equals(getType)) {
			sql += ", B.RECEIVE_STATUS FROM t_message_send A LEFT JOIN t_message_receive B ON A.id = B.SEND_id WHERE B.RECEIVER = ? ";
		} else if ("draft".equals(getType)) {
			sql += "FROM t_message_send A WHERE A.SEND_STATUS = 'saved' AND A.SEND_USER = ? ";
		} else if ("unread".equals(getType)) {
			sql += ", B.RECEIVE_STATUS FROM t_message_send A LEFT JOIN t_message_receive B ON A.id = B.SEND_id WHERE B.RECEIVE_STATUS = 'unread' AND B.RECEIVER = ? ";
		} else {
			throw new Exception("请填写消息类型");
		}
		
		DBParameter[] dbParaAttr = new DBParameter[1];
		dbParaAttr[0] = new DBParameter(DBParameter.DB_TYPE_STRING, operateUser);
		
		// 每次调用各有自己的计数, 并发的调用互不覆盖
		final int[] msgCount = new int[1];
		DBConnection db = NotifyEngine.newBusDB();
		db.open();
		try {
			db.query(sql, dbParaAttr, new DBProcess() {
				public final void process(ResultSet rs) throws Exception {
					while (rs.next()) {
						msgCount[0] = rs.getInt("count");
					}
				}
			});
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
		
		return msgCount[0];
		
	}

	/**
	 * The join can return one row per receive record. Each row overwrites the same bean, so the
	 * last row decides recvId. If nothing matches, a bean with no fields set is returned.
	 */
	public static RandooJsonBean getMsgDetail(final RandooJsonBean jMsgBean, final RandooJsonBean jUserBean, final long msgId) throws Exception {
		final RandooJsonBean msgBean = jMsgBean.createBean();
		
		DBConnection connection = NotifyEngine.newBusDB();
		connection.query("SELECT A.*,B.id AS recvId FROM t_message_send A LEFT JOIN t_message_receive B ON A.id = B.SEND_id WHERE A.id = ? ",
				new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG, msgId)}, new DBProcess(){
			
			public final void process(ResultSet rs) throws Exception {
				while(rs.next()) {
					msgBean.set("id", rs.getLong("id"));
					msgBean.set("title", rs.getString("TITLE"));	
					msgBean.set("content", rs.getString("CONTENT"));	
					msgBean.set("sendStatus", rs.getString("SEND_STATUS"));
					msgBean.set("sendMode", rs.getString("SEND_MODE"));
					msgBean.set("timerType", rs.getString("TIMER_TYPE"));
					msgBean.set("triggerTime", rs.getTimestamp("TRIGGER_TIME"));
					if ("cycle".equals(rs.getString("TIMER_TYPE"))) {
						int cycleInterval = rs.getInt("CYCLE_INTERVAL");
						// CYCLE_INTERVAL is read as a 32-bit bit field, left-padded to 32
						// characters. The leading marker decides the type: "1" means month, "01"
						// means week, "001" means interval.
						String intervalStr = Integer.toBinaryString(cycleInterval);
						while (intervalStr.length() < 32) {
							intervalStr = "0" + intervalStr;
						}
						//1:month  2:week  3:interval
						int cycleType = 0;
						if (intervalStr.startsWith("1")) {
							msgBean.set("cycleType", "month");
							cycleType = 1;
						} else if (intervalStr.startsWith("01")) {
							msgBean.set("cycleType", "week");
							cycleType = 2;
						} else if (intervalStr.startsWith("001")) {
							msgBean.set("cycleType", "interval");
							cycleType = 3;
						} else {
							msgBean.set("cycleType", "unknow");
						}
						
						String timeStr = "";
						if (3 == cycleType) {
							// For interval, cycleTime is the remaining 29 characters as a binary
							// digit string, not a number.
							timeStr = intervalStr.substring(3);
						} else if (1 == cycleType || 2 == cycleType) {
							// For month and week, each set bit after the marker is listed by its
							// 1-based position from the right, joined with "|". Example:
							// 0x80000005 is month with bits 2 and 0 set, which gives "3|1".
							for (int j = cycleType; j < intervalStr.length(); j++) {
								char c = intervalStr.charAt(j);
								if ('1' == c) {
									timeStr = timeStr + (intervalStr.length()-j) + "|";
								}
							}
							// This drops the trailing "|". It assumes at least one bit is set
							// after the marker.
							timeStr = timeStr.substring(0, timeStr.length()-1);
						}
						msgBean.set("cycleTime", timeStr);
					} else {
						msgBean.set("cycleType", "");
						msgBean.set("cycleTime", "");
					}
					
					msgBean.set("cycleInterval", rs.getInt("CYCLE_INTERVAL"));
					msgBean.set("appendInterval", rs.getInt("APPEND_INTERVAL"));
					msgBean.set("sendUser", rs.getString("SEND_USER"));
					msgBean.set("sendTime", rs.getTimestamp("SEND_TIME"));
					msgBean.set("sendTimes", rs.getInt("SEND_TIMES"));
					msgBean.set("recvId", rs.getLong("recvId"));
					msgBean.set("toList", loadToList(jUserBean, msgId));
				}
			}

		});
		
		
		return msgBean;
	}

	/**
	 * 删除消息
	 * @param msgId
	 * @throws Exception 
	 */
	public static void deleteMessage(long msgId) throws Exception {
		// The four deletes run in one transaction, child tables first and the message row last.
		DBConnection db = NotifyEngine.newBusDB();
		db.open();
		db.beginTransaction();
		
		db.update("DELETE FROM t_message_receive WHERE SEND_id = ? ", new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_LONG, msgId)});
		db.update("DELETE FROM t_msend_receive WHERE SEND_id = ? ", new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_LONG, msgId)});
		db.update("DELETE FROM t_message_stuff WHERE SEND_id = ? ", new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_LONG, msgId)});
		db.update("DELETE FROM t_message_send WHERE id = ? ", new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_LONG, msgId)});
		
		db.commit();
		db.close();
	}

	/**
	 * Builds one bean per t_msend_receive row. Device entries get only id and toType. Group
	 * entries take their name and code from t_mstation_group. Every other type takes them from
	 * t_user.
	 */
	private static List<RandooJsonBean> loadToList(final RandooJsonBean jUserBean, long msgId) throws Exception {
		final List<RandooJsonBean> toList = new ArrayList<RandooJsonBean>();
		
		DBConnection connection = NotifyEngine.newBusDB();
		connection.query("SELECT A.*,B.USER_CODE, B.USER_NAME,C.GROUP_REMARK, C.GROUP_NAME FROM t_msend_receive A "
				+ "LEFT JOIN t_user B ON A.RECEIVE_OBJECT = B.USER_CODE LEFT JOIN t_mstation_group C ON A.RECEIVE_OBJECT = C.GROUP_NAME WHERE A.SEND_id = ?", 
				new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_LONG, msgId)}, new DBProcess(){
			public final void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					RandooJsonBean user = jUserBean.createBean();
					
					String toType = rs.getString("SEND_TYPE");
					user.set("id", rs.getLong("id"));
					if ("device".equals(toType)) {
						//设备类型不设置名称和编码
					} else if ("group".equals(toType)) {
						user.set("name", rs.getString("GROUP_REMARK"));
						user.set("code", rs.getString("GROUP_NAME"));
					} else {
						user.set("name", rs.getString("USER_NAME"));
						user.set("code", rs.getString("USER_CODE"));
					}
					
					user.set("toType", toType);
					toList.add(user);
				}
			}
		});
		
		return toList;
	}
}
