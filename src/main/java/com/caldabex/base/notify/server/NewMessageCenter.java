package com.caldabex.base.notify.server;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 新消息推送中心，实现为一个固定大小的缓冲区。用以存储准备推送给各个消息接收者的通知消息。<p>
 * 本缓冲区满时淘汰最早载入的槽位。每个槽位当时都是一个“接收者-消息列表”结构，即推送给每一个接收者的未读消息列表。
 *
 */
public class NewMessageCenter {

	/**
	 * This is a single shared instance. Its buffer size is fixed once, when the class loads.
	 */
	public static NewMessageCenter center = new NewMessageCenter();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	//空闲缓冲区槽位，完全按照FIFO管理
	private LinkedList<Integer> freeSlots = new LinkedList<Integer>();
	//工作缓冲区槽位，按载入先后排列，满时淘汰最早载入的槽位
	private LinkedList<Integer> usedSlots = new LinkedList<Integer>();
	//每个槽位中缓存的数据，以接收者为索引到真正消息列表的映射关系
	private HashMap<String, Integer> indexByReceiver = new HashMap<String, Integer>();
	//真正的消息列表缓冲区
	private RecvMsgList[] slots;

	/**
	 * Used only when NOTIF/USER_BUF_SIZE is absent or cannot be parsed.
	 */
	private int bufSize = 1000;	//缓存区的槽位数量，可以在系统配置文件中配置。

	/**
	 * 根据接收者获得需要向其推送的信息。当出现系统异常时，抛出异常。
	 * @param receiver
	 * @return
	 */
	public List<RecvMsg> getNewMsgByReceiver(String receiver) throws Exception {
		//首先到缓存区进行匹配
		RecvMsgList notifMsgList = pickMsg(receiver);

		//缓存区中没有找到接收者信息，需要访问数据库
		if (null == notifMsgList) {
			// On a cache miss the receiver's unread messages are loaded and cached. A new slot is
			// taken, evicting the oldest receiver if the buffer is full.
			notifMsgList = loadMsg(receiver);
		}

		// 在列表的读锁下复制一份返回, 调用者遍历时不受推送和删除的影响
		ReentrantReadWriteLock.ReadLock rlock = notifMsgList.lock.readLock();
		rlock.lock();
		try {
			return new LinkedList<RecvMsg>(notifMsgList.msgs);
		} finally {
			rlock.unlock();
		}
	}

	public RecvMsgList loadMsg(final String receiver) throws Exception {
		final class MsgContainer {
			private RecvMsgList list = new RecvMsgList();
		}
		final MsgContainer msgListContainer = new MsgContainer();

		//访问数据库，准备数据
		DBConnection connection = NotifyEngine.newBusDB();
		connection.query("SELECT A.id RECV_ID,B.id SEND_ID,B.TITLE,B.CONTENT,B.SEND_USER,B.SEND_TIME FROM T_MESSAGE_RECEIVE A "
				+ "INNER JOIN T_MESSAGE_SEND B ON A.SEND_id=B.id WHERE A.RECEIVER=? AND A.RECEIVE_STATUS='unread' ORDER BY A.RECEIVE_TIME DESC",
				new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_STRING, receiver)}, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				//存放到缓冲区
				Integer index;
				// The cache is checked again under the write lock, because another thread may have
				// loaded this receiver since pickMsg ran. That thread's list is reused rather than
				// a second slot being allocated.
				ReentrantReadWriteLock.WriteLock wlock = lock.writeLock();
				wlock.lock();
				if(null != (index = indexByReceiver.get(receiver))) {
					msgListContainer.list = slots[index];
					wlock.unlock();
					return;
				}

				if (null == (index = freeSlots.pollFirst())) {
					// usedSlots keeps the newest slot at the front, so pollLast evicts the
					// receiver that was loaded earliest. The evicted receiver's index entry is
					// removed first, so no lookup reaches the reused slot.
					if (null == (index = usedSlots.pollLast())) {
						wlock.unlock();
						// Reached only when the buffer has zero slots, for example when
						// USER_BUF_SIZE is 0.
						throw new Exception("【严重警告】空闲队列为空，工作队列也为空，系统异常");
					} else {
						String key = slots[index].receiver;
						indexByReceiver.remove(key);
					}
				}
				msgListContainer.list = new RecvMsgList();
				msgListContainer.list.receiver = receiver;
				slots[index] = msgListContainer.list;
				usedSlots.addFirst(index);
				indexByReceiver.put(receiver, index);
				// The list's own lock is taken before the global lock is released, so readers that
				// find the new list wait until it is filled.
				msgListContainer.list.lock.writeLock().lock();
				wlock.unlock();

				wlock = msgListContainer.list.lock.writeLock();
				try {
					while(rs.next()) {
						long sendId = rs.getLong("SEND_ID");
						long recvId = rs.getLong("RECV_ID");
						String title = rs.getString("TITLE");
						String content = rs.getString("CONTENT");
						String user = rs.getString("SEND_USER");
						Timestamp sendTimestamp = rs.getTimestamp("SEND_TIME");
						//为消息体对象付值
						NotifyMsg notifMsg = new NotifyMsg();
						notifMsg.set(sendId, user, title, content);
						notifMsg.setSendTime(sendTimestamp);
						RecvMsg msg = new RecvMsg();
						msg.set(recvId, receiver, notifMsg);
						//添加到队列中
						msgListContainer.list.msgs.add(msg);
					}
				} finally {
					wlock.unlock();
				}

			}
		});
		return msgListContainer.list;
	}

	public RecvMsgList pickMsg(String receiver) {
		ReentrantReadWriteLock.ReadLock rlock = lock.readLock();
		rlock.lock();
		Integer index;
		RecvMsgList notifMsgList = null;
		if (null != (index = indexByReceiver.get(receiver))) {
			notifMsgList = slots[index];
		}
		rlock.unlock();
		if (null == notifMsgList) {
			return null;
		}
		return notifMsgList;
	}

	/**
	 * Returns false if the receiver is not cached, and the message is not stored. It then appears
	 * through loadMsg the next time this receiver's unread messages are loaded from the database.
	 * New messages go to the front to keep newest-first order.
	 */
	public boolean addNewMsg(String receiver, RecvMsg msg) {
		RecvMsgList recvMsgList = pickMsg(receiver);
		if (null == recvMsgList) {
			return false;
		}
		ReentrantReadWriteLock.WriteLock wlock = recvMsgList.lock.writeLock();
		wlock.lock();
		recvMsgList.msgs.addFirst(msg);
		wlock.unlock();
		return true;
	}

	/**
	 * 删除某条未读消息，例如用户已经接收过此条消息，不必再次推送出去
	 * @return
	 */
	public boolean removeMsg(String receiver, long recvId) {
		RecvMsgList recvMsgList = pickMsg(receiver);
		if (null == recvMsgList) {
			return false;
		}
		// The probe carries only recvId. The removal finds the cached entry only if RecvMsg
		// equality compares recvId alone.
		RecvMsg recvMsg = new RecvMsg();	//用以唯一定位到对象
		recvMsg.set(recvId, null, null);
		ReentrantReadWriteLock.WriteLock wlock = recvMsgList.lock.writeLock();
		wlock.lock();
		boolean result = recvMsgList.msgs.remove(recvMsg);
		wlock.unlock();
		return result;
	}

	private NewMessageCenter() {
		try {
			String size = ConfigLib.getInstance().getSystemItemValue("NOTIF", "USER_BUF_SIZE");
			if (null != size) {
				bufSize = Integer.parseInt(size);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Every slot starts out free, in index order.
		slots = new RecvMsgList[bufSize];
		for (int i = 0; i < bufSize; ++ i) {
			freeSlots.addLast(i);
		}
	}

	final class RecvMsgList {
		private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		private String receiver;
		private LinkedList<RecvMsg> msgs = new LinkedList<RecvMsg>();
	}


}
