/*
 * Base for queued message events that act on one NotifyMsg. Subclasses call queryReceivers with
 * their own open connection, which turns the message's To entries into a set of receiver ids and
 * expands groups through the database. They then call publishRecvMap to hand each built RecvMsg to
 * NewMessageCenter.center.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.pool.service.Event;

import com.caldabex.base.notify.server.NewMessageCenter;
import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.RecvMsg;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 消息操作事件类
 * @see abu.pool.service.Event
 */
public abstract class MsgEvent implements Event
{
	/**
	 * The message this event works on; the subclasses set it to null near the end of notice.
	 */
	protected NotifyMsg					msg;
	
	protected MsgEvent (NotifyMsg msg) {
		this.msg = msg;
	}
	
	// recvMap参数不能为null
	protected static void publishRecvMap(HashMap<String, RecvMsg> recvMap) {
		
		// Each receiver id has its own RecvMsg pushed to the message center, in the HashMap's
		// undefined order.
		Iterator<String> it = recvMap.keySet().iterator();
		while ( it.hasNext() ) {
			String rcvid = it.next();
			RecvMsg rcvmsg = recvMap.get(rcvid);
			
			NewMessageCenter.center.addNewMsg(rcvid, rcvmsg);
		}// end of while ( it.hasNext() )
	}
	
	
	
	private HashMap<String, String> resolveReceivers ()
	throws
		Exception
	{
		

		return this.queryReceivers(NotifyEngine.newBusDB());

	}
	
	
	/** 根据消息对象解析出接收人列表
	 */
	protected final HashMap<String, String> queryReceivers (DBConnection db)
	throws
		Exception
	{
		// Keys and values are both the receiver id, so a user who is named directly and also
		// through a group ends up only once; e.g. user u1 plus a group holding u1 and u2 gives
		// {u1, u2}.
		final HashMap<String, String> map = new HashMap<String, String>();

		
		List <NotifyMsg.To> toList = msg.getToList();
		
		for ( NotifyMsg.To to : toList ) {
			String toType;
			// To types other than user, group and device are skipped without any output.
			if ( "user".equals((toType = to.getToType())) ) {
				// 个人消息接收人直接放入
				map.put(to.getTo(), to.getTo());
			} else if ( "group".equals(toType) ) {
				// 组消息接收由系统根据组定义解析出来
				
				String groupName = to.getTo();
				
				String sql;
				
				DBParameter param[] = null;
				// The group name all, in any case, selects every user id from the configured user
				// table. The column is aliased GROUP_USER so the same row reader below works, and
				// param stays null because this query has no placeholders.
				if ( "all".equalsIgnoreCase(groupName) ) {
					
					StringBuilder sbsql = new StringBuilder();
					sbsql.append("SELECT ");
					sbsql.append(NotifyEngine.engine.mstation.getUserIdField());
					sbsql.append(" AS GROUP_USER FROM ").append(NotifyEngine.engine.mstation.getUserTable());
					
					sql = sbsql.toString();
				} else {
					sql = "SELECT A.GROUP_USER FROM T_GROUP_USER A INNER JOIN T_MSTATION_GROUP B ON A.GROUP_id=B.id WHERE B.GROUP_NAME=?";
					
					param = new DBParameter[1];
					
					param[0] = new DBParameter(DBParameter.DB_TYPE_STRING, to.getTo());
				}
				// A failing group query is printed and rethrown, so the send rolls back instead of
				// going out to part of its receivers.
				try {
					db.query(sql, param, new DBProcess() {
						public final void process(ResultSet rs)
								throws Exception
						{
							while ( rs.next() ) {
								String groupUser;
								// Null user ids in the result are dropped.
								if ( (groupUser=rs.getString("GROUP_USER")) != null ) {
									map.put(groupUser, groupUser);
								}
							}
						}
					});
					
				} catch ( Exception e ) {
					e.printStackTrace();
					throw e;
				}

				
			} else if ( "device".equals(toType) ) {
				// 系统暂时不支持按照设备类型查询
				System.out.println("系统不支持的发送人类型:" + toType);
			}
			
		}// end of for ( NotifyMsg.To to : toList )
		
		return map;
	}
	
	
}
