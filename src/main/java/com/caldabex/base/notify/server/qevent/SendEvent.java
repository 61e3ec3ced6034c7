/*
 * Carries out the send of a stored NotifyMsg. A timer message is marked sendout and is queued as a
 * TimerEvent only if the timer handler accepts its trigger time. Any other message gets one
 * T_MESSAGE_RECEIVE row per resolved receiver plus a status change, all in one transaction. The
 * RecvMsg objects built for it are published to the message center after the connection closes.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.RecvMsg;
import com.caldabex.base.notify.server.TimerHandler;
import com.caldabex.base.util.MaxId;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 消息正式发送事件类
 * @see abu.pool.service.Event
 */
public class SendEvent extends MsgEvent
{

	public SendEvent(NotifyMsg msg) {
		
		super(msg);
		
	}
	
	public void notice(Object... o) {
		
		DBConnection db = NotifyEngine.newBusDB();
		
		if ( "timer".equals(msg.getSendMode()) ) {
			// 时间发送方式，表示这是定时任务
			Timestamp triggerT;
			
			if ( (triggerT=msg.getTriggerTime()) == null ) {
				System.out.println("定时消息id:" + msg.getSendId() + ",title=" + msg.getTitle() + " 没有触发时间！");
				// A timer message without a trigger time is logged and dropped, with nothing
				// written or queued.
				return;	// 除了丢弃，没有办法
			}
			
			// 现在可以更新消息发送状态为sendout
			try {
				// This status update is not inside a transaction, and a failure is only printed,
				// so the queuing below still runs.
				db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='sendout' WHERE id=?"
						, new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(msg.getSendId()))});

			} catch ( Exception e ) {
				e.printStackTrace();
			}
			if ( TimerHandler.handler.isBeforeUpdate(triggerT) ) {
				TimerHandler.handler.timerQ.pushEvent(new TimerEvent(msg));
			}
		} else {
			HashMap<String, RecvMsg> recvMap = null;
			try {
				db.open();
				db.beginTransaction();
				
				recvMap = this.createRecvMessages(db);
				// 创建消息接收人记录之后修改消息发送状态
				msg.increaseSentTimes();
				if ( msg.sendCompleted() ) {
					// 消息发布完毕
					db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='delivered' WHERE id=?"
							, new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(msg.getSendId()))});
				} else {
					if ( msg.getSentTimes() <= 1 ) {
						// 首次发送时更新发送状态为sendout
						db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='sendout' WHERE id=?"
								, new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(msg.getSendId()))});
					}
				}
				
				db.commit();
				
			} catch ( Exception e ) {
				try { db.rollback(); } catch ( Exception e2 ) {}
				e.printStackTrace();
			} finally {
				db.close();
			}
			
			// Publishing waits until after commit and close. recvMap stays null when the send id
			// is missing or createRecvMessages throws.
			if ( recvMap != null ) {
				// 将消息列表发送给用户的消息服务
				publishRecvMap(recvMap);
			}
		}// end of if ( "timer".equals(msg.getSendMode()) ) else ...
		
		
		msg = null;
	}
	
	
	/**
	 * 根据原始消息对象，生成消息的接收者记录，并插入到T_MESSAGE_RECEIVE表中，
	 * 消息没有编号时返回null
	 */
	private HashMap<String, RecvMsg> createRecvMessages (DBConnection db)
	throws
		Exception
	{
		HashMap<String, RecvMsg> recvMap = new HashMap<String, RecvMsg>();
		
		long sendId = msg.getSendId();
		if ( sendId <= 0 ) return null;
		
		// 接收人名称集合
		HashMap<String, String> rcvmap = this.queryReceivers(db);
		
		Iterator<String> it = rcvmap.values().iterator();
		while ( it.hasNext() ) {
			String rcvname = it.next();

			// Each receiver gets a fresh id from the static recvIdGenerator, which all SendEvent
			// instances share; that id is both the row key and the RecvMsg's id.
			long receiveId = recvIdGenerator.getNextId();
			String sql = "INSERT INTO T_MESSAGE_RECEIVE (id,SEND_id,RECEIVER) VALUES (?,?,?)";
			
			db.update(sql, new DBParameter[]{
					new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(receiveId)),
					new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sendId)),
					new DBParameter(DBParameter.DB_TYPE_STRING, rcvname)
			});
			
			RecvMsg rcvMsg = new RecvMsg();
			rcvMsg.set(receiveId, rcvname, msg);
			
			// Keyed by receiver id, the key publishRecvMap uses to route each RecvMsg.
			recvMap.put(rcvname, rcvMsg);

		}// end of while ( it.hasNext() )
		
		return recvMap;
	}
	

	private static MaxId recvIdGenerator = new MaxId("T_MESSAGE_RECEIVE");
}
