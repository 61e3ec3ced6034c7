/*
 * Persists a NotifyMsg as a saved message in one transaction. A message with no send id yet gets a
 * new id and fresh T_MESSAGE_SEND and T_MSEND_RECEIVE rows. A message that has an id gets its row
 * overwritten and, when it lists receivers, its receiver rows replaced. Receiver rows store each
 * To entry's type and target as given, so groups are not expanded here.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.util.MaxId;

import java.util.List;

/**
 * 消息持久化操作事件类
 * @see abu.pool.service.Event
 */
public class SaveEvent extends MsgEvent
{

	public SaveEvent(NotifyMsg msg) {
		
		super(msg);
		
	}

	
	public void notice(Object... o) {
		
		// Each event takes its own connection, which is opened, used in one transaction and closed
		// in finally.
		DBConnection db = NotifyEngine.newBusDB();
		
		try {
			db.open();
			db.beginTransaction();
			
			if ( msg.getSendId() <= 0 ) {
				// 没有消息编号时新建消息，否则覆盖原存储的消息。
				this.insertMessage(db);
			} else {
				this.updateMessage(db);
			}
			
			db.commit();
		} catch ( Exception e ) {
			// On any failure both the message row and its receiver rows roll back. A failing
			// rollback is ignored, and the original error is printed, not thrown, so callers see
			// no exception.
			try { db.rollback(); } catch ( Exception e2 ) {}
			e.printStackTrace();
		} finally {
			
			db.close();
			
			// Because msg is cleared in finally, a second call to notice on the same instance
			// would find no message.
			msg = null;
		}

	}
	
	
	private void updateMessage(DBConnection db)
	throws
		Exception
	{
		long sid = msg.getSendId();
		
		String sql = "UPDATE T_MESSAGE_SEND SET TITLE=?,CONTENT=?,SEND_MODE=?,TIMER_TYPE=?,TRIGGER_TIME=?,CYCLE_INTERVAL=?,APPEND_INTERVAL=?,SEND_TIMES=?,FROM_TYPE=?,SEND_FROM=?,SEND_USER=? WHERE id=?";
		
		db.update(sql
				, new DBParameter[]{
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getTitle()),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getContent()),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendMode()),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getTimerType()),
					new DBParameter(DBParameter.DB_TYPE_DATETIME, msg.getTriggerTime()),
					new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getCycleInterval())),
					new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getAppendInterval())),
					new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getSendTimes())),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getFromType()),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendFrom()),
					new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendUser()),
					new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sid))
				});
		
		
		// 消息接收人没有填写，因此不做任何处理
		List<NotifyMsg.To> toList;
		// With an empty To list the stored receiver rows stay as they are, so this update can
		// change only the message fields.
		if ( (toList=msg.getToList()).size() <= 0 ) return;
		
		// The old receiver rows are deleted before the current list is inserted, which replaces
		// them rather than merging; e.g. stored [user a, group g] and new [user b] leave only user
		// b.
		sql = "DELETE FROM T_MSEND_RECEIVE WHERE SEND_id=?";
		db.update(sql, new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sid))});
		
		for ( NotifyMsg.To to : msg.getToList() ) {
			
			sql = "INSERT INTO T_MSEND_RECEIVE (SEND_id,SEND_TYPE,RECEIVE_OBJECT) VALUES (?,?,?)";
			db.update(sql, new DBParameter[]{
							new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sid)),
							new DBParameter(DBParameter.DB_TYPE_STRING, to.getToType()),
							new DBParameter(DBParameter.DB_TYPE_STRING, to.getTo())
						});
		}
	}
	
	private void insertMessage(DBConnection db)
	throws
		Exception
	{
		// The id comes from the shared generator and is written back to msg before any insert, so
		// the message row and every receiver row below use the same sid.
		long sid = sendIdGenerator.getNextId();
		msg.setSendId( sid );
		
		// SEND_STATUS starts as the literal saved; SendEvent later changes it to sendout or
		// delivered.
		String sql = "INSERT INTO T_MESSAGE_SEND (id,TITLE,CONTENT,SEND_STATUS,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,APPEND_INTERVAL,SEND_TIMES,FROM_TYPE,SEND_FROM,SEND_USER) VALUES (?,?,?,'saved',?,?,?,?,?,?,?,?,?)";
			
		db.update(sql, new DBParameter[]{
				new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sid)),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getTitle()),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getContent()),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendMode()),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getTimerType()),
				new DBParameter(DBParameter.DB_TYPE_DATETIME, msg.getTriggerTime()),
				new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getCycleInterval())),
				new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getAppendInterval())),
				new DBParameter(DBParameter.DB_TYPE_INT, Integer.valueOf(msg.getSendTimes())),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getFromType()),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendFrom()),
				new DBParameter(DBParameter.DB_TYPE_STRING, msg.getSendUser())});
			
		for ( NotifyMsg.To to : msg.getToList() ) {
			
			sql = "INSERT INTO T_MSEND_RECEIVE (SEND_id,SEND_TYPE,RECEIVE_OBJECT) VALUES (?,?,?)";
			db.update(sql, new DBParameter[]{
							new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sid)),
							new DBParameter(DBParameter.DB_TYPE_STRING, to.getToType()),
							new DBParameter(DBParameter.DB_TYPE_STRING, to.getTo())
						});
		}
	}
	
	/**
	 * Static, so every SaveEvent draws T_MESSAGE_SEND ids from one MaxId instance.
	 */
	private static MaxId sendIdGenerator = new MaxId("T_MESSAGE_SEND");
}
