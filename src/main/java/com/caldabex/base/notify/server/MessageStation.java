package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * 消息站点
 */
public class MessageStation {
	
	private long id;
	private String code;
	private String name;
	private String memo;
	private String ip;
	private int port;
	private String userTable;
	private String userIdField;
	private String userNameField;
	private Timestamp createTime;
	
	public long getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public String getMemo() {
		return memo;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String getUserTable() {
		return userTable;
	}
	public String getUserIdField() {
		return userIdField;
	}
	public String getUserNameField() {
		return userNameField;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}



	public MessageStation() {
		
		DBConnection db = NotifyEngine.newBusDB();
		
		// The query reads every station row, but only the first row is copied into the fields.
		// With an empty table the fields keep their defaults (null, 0). Any exception is printed
		// and not rethrown, so the object is still built.
		try {
			db.query("SELECT id,CODE,NAME,MEMO,IP,PORT,USER_TABLE,USER_ID_FIELD,USER_NAME_FIELD,CREATE_TIME FROM T_MESSAGE_STATION",
					new DBProcess(){
				public final void process(ResultSet rs) throws Exception {
					if(rs.next()){
						//message station id
						id = rs.getLong("id");
						code = rs.getString("CODE");
						name = rs.getString("NAME");
						memo = rs.getString("MEMO");
						ip = rs.getString("IP");
						port = rs.getInt("PORT");
						userTable = rs.getString("USER_TABLE");
						userIdField = rs.getString("USER_ID_FIELD");
						userNameField = rs.getString("USER_NAME_FIELD");
						createTime = rs.getTimestamp("CREATE_TIME");
					}
					
					
				}

			
			});
	
	} catch (Exception e) {
		// A failed query leaves this station with default field values, and callers cannot tell
		// that apart from an empty table.
		e.printStackTrace();
	}
	

	}

}
