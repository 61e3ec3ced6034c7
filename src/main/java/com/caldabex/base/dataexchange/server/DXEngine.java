/*
 * Builds one engine, when the class loads, that starts data exchange both on a timer and on RPC
 * request. The constructor reads delay and interval seconds from a new DXServer and schedules
 * ExchangeTask to push a DXChgEvent onto a MessageQueue backed by eventBuffer. It then initializes
 * an RPC server on that server's port with DXMessageFormat. The timer and RPC paths share this one
 * queue and DXServer.
 */
package com.caldabex.base.dataexchange.server;

import abu.pool.service.Event;
import abu.queue.MessageQueue;

import com.caldabex.base.comm.server.RandooServer;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.qevent.DXChgEvent;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DXEngine {
	
	private Timer timer = new Timer("dataexchange");
	
	private static DXEngine instance = new DXEngine();
	
	private RandooServer rpcServer;
	private MessageQueue messageQueue;
	private DXServer dxServer;

	private DXEngine() {
		Calendar c = Calendar.getInstance();
		System.out.println(c.getTime());
		dxServer = new DXServer();
		// Seconds become milliseconds: opDelay 5 and opInterval 60 give a first run after 5000 ms,
		// then one every 60000 ms.
		long delay = dxServer.getOpDelay()*1000L;
		long period = dxServer.getOpInterval() * 1000L;
		// The queue exists before the timer task or an RPC call can push to it.
		messageQueue = new MessageQueue(eventBuffer);
		if(period == 0){//只执行一次的作业
			timer.schedule(new ExchangeTask(), delay);
		}else{
			timer.schedule(new ExchangeTask(), delay, period);
		}
		rpcServer = new RandooServer(dxServer.getPort());
		rpcServer.setMessageFormat(new DXMessageFormat());
		rpcServer.initialize();
	}
	
	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * queue is built from it.
	 */
	private LinkedList<Event> eventBuffer = new LinkedList<Event>();
	
	final class ExchangeTask extends TimerTask {
		private DXEngine engine = DXEngine.this;
		public final void run() {
			engine.messageQueue.pushEvent(new DXChgEvent(engine.dxServer));
		}
	}

	public static DXEngine getDX() {
		return instance;
	}

	public MessageQueue getMessageQueue() {
		return messageQueue;
	}
	
	public DXServer getDXServer() {
		return dxServer;
	}

	public static void main(String args[]) {
		getDX();
	}
}
