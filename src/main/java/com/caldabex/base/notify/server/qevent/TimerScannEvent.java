/*
 * Scans the database for timer messages that are due within an hour of the timer handler's update
 * point and hands each to the timer handler as a TimerEvent. The event carries no message of its
 * own, and each run then moves the handler's update point forward.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.TimerHandler;

import java.sql.ResultSet;
import java.sql.Timestamp;

public class TimerScannEvent extends MsgEvent {

	public TimerScannEvent() {
		super(null);
	}

	@Override
	public void notice(Object... objects) {
		DBConnection db = NotifyEngine.newBusDB();
		try {
			// Picks sent-out timer messages whose trigger falls before the update point plus 3600
			// seconds, giving one hour of look-ahead.
			db.query("SELECT id,TITLE,CONTENT,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,SEND_USER,SEND_TIME "
							+ "FROM T_MESSAGE_SEND "
							+ "WHERE SEND_STATUS='sendout'"
							+ " AND SEND_MODE='timer'"
							+ " AND TRIGGER_TIME <= DATE_ADD(?,INTERVAL ? SECOND)",
							new DBParameter[] {
									new DBParameter(DBParameter.DB_TYPE_DATETIME,
											new Timestamp(TimerHandler.handler
													.getUpdatePoint())),
									new DBParameter(DBParameter.DB_TYPE_LONG,
											Long.valueOf(3600L)) }, new DBProcess() {
								@Override
								public final void process(ResultSet rs)
										throws Exception {
									// Each row becomes one NotifyMsg whose id serves both as its
									// key and as its send id; the TimerEvent built from it starts
									// its own timer thread.
									while (rs.next()) {
										NotifyMsg msg = new NotifyMsg(rs.getLong("id"));
										msg.setSendId( rs.getLong("id"));
										msg.setTitle(rs.getString("TITLE"));
										msg.setContent(rs.getString("CONTENT"));
										msg.setSendMode(rs.getString("SEND_MODE"));
										msg.setTimerType(rs.getString("TIMER_TYPE"));
										msg.setTriggerTime(rs.getTimestamp("TRIGGER_TIME"));
										msg.setCycleInterval(rs.getInt("CYCLE_INTERVAL"));
										msg.setSendUser(rs.getString("SEND_USER"));
										msg.setSendTime(rs.getTimestamp("SEND_TIME"));
										TimerHandler.handler.timerQ.pushEvent(new TimerEvent(msg));
									}
								}
							});
			// Runs only when the query returns without an exception; on failure the trace is
			// printed and the update point is not advanced here.
			TimerHandler.handler.setNextUpdatePoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
