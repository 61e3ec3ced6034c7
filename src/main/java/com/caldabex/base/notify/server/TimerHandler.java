package com.caldabex.base.notify.server;

import com.caldabex.base.notify.server.qevent.TimerScannEvent;
import com.caldabex.base.queue.RMessageQueue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时扫描器
 * 每小时扫描一次
 */
public class TimerHandler {

	public static final long TIMER_WORKING_PERIOD = 3600000L;  // 1小时
			
	final static public TimerHandler handler = new TimerHandler();
	
	public RMessageQueue timerQ;
	
	// 更新下一个检查时间点
	synchronized public void setNextUpdatePoint() {
		updatePoint += TIMER_WORKING_PERIOD;
	}
	
	// 获取下一个检查时间点
	synchronized public long getUpdatePoint() {
		return updatePoint;
	}

	// 是否是下一个检查时间点之前的更新数据
	synchronized public boolean isBeforeUpdate(Timestamp sendTime) {
		
		// updatePoint is where the last scan's look-ahead ends; a later time is left to the next
		// scan, which looks one period past it.
		if(sendTime.getTime() <= updatePoint) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Static and set once when the class loads, so the first window starts from that load time and
	 * moves forward one period per setNextUpdatePoint call.
	 */
	private static long updatePoint; // 扫描部分的最新时间点
	
	static {
		updatePoint = Calendar.getInstance().getTimeInMillis();
	}
	
	private TimerHandler() {
		// 开启扫描的定时器
		timerQ = new RMessageQueue(10);

		Timer t = new Timer("SendMsgScann");
		// The first run is immediate; later runs happen every hour at a fixed rate on a single
		// timer thread.
		t.scheduleAtFixedRate(new ScanTask(), 0, TIMER_WORKING_PERIOD); // 一小时扫描一次
	}

	final class ScanTask extends TimerTask {
		
		TimerHandler outer;
		
		ScanTask() {
			this.outer = TimerHandler.this;
		}
		
		@Override
		public final void run() {
			// The task only queues a scan event; the scan itself runs wherever timerQ is consumed,
			// so it does not block the timer thread.
			outer.timerQ.pushEvent(new TimerScannEvent());
		}
	}
	
}
