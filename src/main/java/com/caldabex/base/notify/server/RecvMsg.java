package com.caldabex.base.notify.server;

/**
 * 接收消息
 */
public class RecvMsg {
	
	private long        recvId;	     // 接收消息的id
	
	/**
	 * set() never assigns this field; it is filled only through setReceiver.
	 */
	private String          receiver;        // 接收者(可能为user，也可能为组)
					
	private NotifyMsg   notifyMsg;        // 消息

	/**
	 * 设置消息（receiver不会被设置）
	 * @param recvId recvId
	 * @param receiver receiver
	 * @param notifyMsg notifyMsg
	 */
	public void set(long recvId, String receiver, NotifyMsg notifyMsg) {
		
		this.recvId = recvId;
		this.notifyMsg = notifyMsg;
	}

	/**
	 * getRecvId
	 * @return recvId
	 */
	public long getRecvId() {
		return recvId;
	}

	/**
	 * recvId
	 * @param recvId recvId
	 */
	public void setRecvId(long recvId) {
		this.recvId = recvId;
	}

	/**
	 * getReceiver
	 * @return receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * receiver
	 * @param receiver receiver
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * getNotifyMsg
	 * @return notifyMsg
	 */
	public NotifyMsg getNotifyMsg() {
		return notifyMsg;
	}

	/**
	 * setNotifMsg
	 * @param notifyMsg notifyMsg
	 */
	public void setNotifMsg(NotifyMsg notifyMsg) {
		this.notifyMsg = notifyMsg;
	}


	/**
	 * equals
	 * @param obj obj
	 * @return true/false
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality depends only on recvId; null or another type is not equal. hashCode matches.
		if(obj instanceof RecvMsg && recvId == ((RecvMsg)obj).recvId) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Long.hashCode(recvId);
	}
}
