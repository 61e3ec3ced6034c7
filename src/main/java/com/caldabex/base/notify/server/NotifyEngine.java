/*
 * Exposes the notification service through one instance built at class load. Each handler reads
 * named "in" values from a Message, checks the required ones, and then either queues events on
 * msgQ, asks the new-message center, or calls the static managers, writing results back under
 * "out" keys. A new message goes to the queue as a save event followed by a send event in a single
 * push. A message resent by an existing id gets only a send event. getInterval is a standalone
 * helper that packs a binary schedule string into an int with a type flag bit.
 */
package com.caldabex.base.notify.server;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.net.message.Message;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.notify.server.qevent.MsgEvent;
import com.caldabex.base.notify.server.qevent.SaveEvent;
import com.caldabex.base.notify.server.qevent.SendEvent;
import com.caldabex.base.queue.RMessageQueue;
import com.caldabex.base.util.Base;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class NotifyEngine extends Base
{
	/**
	 * 消息引擎实例
	 */
	public static NotifyEngine engine = null;
	static
	{
		// The instance is created when the class loads, so the constructor's timer scan and queue
		// setup run on the first use of NotifyEngine.
		engine = new NotifyEngine();
	}

	/**
	 * 发送队列引擎处理包
	 */
	public RMessageQueue msgQ;

	/**
	 * 发送一条消息
	 * 
	 * @param sendUser
	 *            发送人
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param receivers
	 *            接收者
	 * @throws Exception
	 */
	public void send(String sendUser, String title, String content, String sendFrom, Object... receivers) throws Exception
	{
		NotifyMsg notifMsg = new NotifyMsg();// 发送内容打包
		if (receivers != null && receivers.length > 0)
		{
			String toTypeStr = null;
			// Each element is cast to Receiver, so any other type throws ClassCastException. A
			// null or empty type falls back to the user type; for example, new Receiver(null,
			// "u1") becomes To("u1", "user").
			for (Object o : receivers)
			{
				// 填充接收人ID，接收类型
				String toStr = ((Receiver) o).id;
				toTypeStr = ((Receiver) o).type;
				if (((Receiver) o).type == null || ((Receiver) o).type.isEmpty())
				{
					toTypeStr = NotifyMsg.To.TYPE_USER;
				}
				// To is an inner class, so it must be created through the owning message instance.
				NotifyMsg.To to = notifMsg.new To(toStr, toTypeStr);
				notifMsg.addTo(to);
			}
		} else
		{
			// Receivers are checked before sendUser, so a call that lacks both reports the
			// receiver error.
			throw new Exception("没有传入参数:接收人");
		}

		if (sendUser == null)
		{
			throw new Exception("没有传入参数sendUser:发送人");
		} else
		{
			notifMsg.setSendUser(sendUser);
		}

		notifMsg.setTitle(title);
		notifMsg.setContent(content);
		// Messages from this entry point are fixed as immediate, one-shot, sent once and tagged
		// "outer", whatever the caller passes.
		notifMsg.setSendMode(NotifyMsg.SEND_MODE_IMMEDIATE);
		notifMsg.setTimerType(NotifyMsg.TIMER_TYPE_ONCE);
		notifMsg.setSendTimes(1);
		notifMsg.setFromType("outer");
		notifMsg.setSendFrom(sendFrom);

		// Save comes before send in the array, and both go to the queue in one push.
		MsgEvent[] msgEvents =
		{ new SaveEvent(notifMsg), new SendEvent(notifMsg) };
		msgQ.pushEvent(msgEvents, null);
	}

	/**
	 * 保存一条消息
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void save(Message message) throws Exception
	{
		RandooJsonBean jSendMsgBean = (RandooJsonBean) message.get("in", "jSendMsgBean");
		if (jSendMsgBean == null)
		{
			throw new Exception("没有传入参数jMessageBean");
		}

		NotifyMsg msg = new NotifyMsg();
		fillNotifyMsg(jSendMsgBean, msg);// 填充消息信息

		// The save event runs directly through notice() rather than the queue. The sendId written
		// out afterwards is read from msg once that call returns.
		SaveEvent msgSave = new SaveEvent(msg);// 消息保存事件
		msgSave.notice();

		message.set("out", "sendId", msg.getSendId());
	}

	/**
	 * 发送一条消息 未保存的消息，先保存再发送；已经保存的消息，补充发送
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void send(Message message) throws Exception
	{
		RandooJsonBean jSendMsgBean = (RandooJsonBean) message.get("in", "jSendMsgBean");
		if (jSendMsgBean == null)
		{
			throw new Exception("没有传入参数jMessageBean");
		}
		// A present sendId means the message is already stored, so it is reloaded by id and only a
		// send event is queued. Without an id, the bean is filled, saved and then sent.
		Long sendId = (Long) jSendMsgBean.get("sendId");
		NotifyMsg msg = null;
		if (sendId == null)
		{
			msg = new NotifyMsg();
			fillNotifyMsg(jSendMsgBean, msg);// 填充消息信息

			MsgEvent[] events =
			{ new SaveEvent(msg), new SendEvent(msg) };
			msgQ.pushEvent(events, null);
		} else
		{
			// This constructor runs two database queries, for the message row and its receivers,
			// on the caller's thread before anything is queued.
			msg = new NotifyMsg(sendId.longValue());
			msgQ.pushEvent(new SendEvent(msg));
		}
	}

	/**
	 * 获取信息列表
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void recv(Message message) throws Exception
	{
		String receiver = (String) message.get("in", "receiver");
		// The bean serves as a template: each pending message becomes a fresh bean from
		// createBean(). Only receiver is checked, so the template must also be present whenever
		// any message is returned.
		RandooJsonBean jRecvMsgBeanT = (RandooJsonBean) message.get("in", "jRecvMsgBeanT");
		if (receiver == null)
		{
			throw new Exception("The argument of receiver doesn't exist");
		}
		List<RecvMsg> msgList = NewMessageCenter.center.getNewMsgByReceiver(receiver);
		List<RandooJsonBean> jRecvMsgList = new ArrayList<RandooJsonBean>();
		for (RecvMsg msg : msgList)
		{
			RandooJsonBean jMsgBean = jRecvMsgBeanT.createBean();
			jMsgBean.set("sendId", msg.getNotifyMsg().getSendId());
			jMsgBean.set("recvId", msg.getRecvId());
			jMsgBean.set("sendUser", msg.getNotifyMsg().getSendUser());
			jMsgBean.set("sendTime", msg.getNotifyMsg().getSendTime());
			jMsgBean.set("title", msg.getNotifyMsg().getTitle());
			jMsgBean.set("content", msg.getNotifyMsg().getContent());
			jRecvMsgList.add(jMsgBean);
		}
		message.set("out", "jRecvMsgList", jRecvMsgList);
	}

	/**
	 * 标记成已读
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void read(Message message) throws Exception
	{
		// Unboxing throws NullPointerException when recvId is absent.
		long recvId = (Long) message.get("in", "recvId");
		String receiver = (String) message.get("in", "receiver");
		// The in-memory entry is removed before the receive row is marked read.
		NewMessageCenter.center.removeMsg(receiver, recvId);
		DBConnection dbc = newBusDB();
		dbc.update("UPDATE T_MESSAGE_RECEIVE SET RECEIVE_STATUS='read' WHERE id=?", new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(recvId)) });
	}

	/**
	 * 消息列表，分页
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getMsgList(Message message) throws Exception
	{
		// The defaults are page 0, rows 10 and getType "N", while operateUser may stay null. The
		// count takes only operateUser and getType, so it covers the whole filtered set rather
		// than one page.
		Integer page = message.get("in", "page") != null ? (Integer) message.get("in", "page") : 0;
		Integer rows = message.get("in", "rows") != null ? (Integer) message.get("in", "rows") : 10;
		String operateUser = message.get("in", "operateUser") != null ? (String) message.get("in", "operateUser") : null;
		String getType = message.get("in", "getType") != null ? (String) message.get("in", "getType") : "N";

		RandooJsonBean jMsgBean = (RandooJsonBean) message.get("in", "jMsgBean");
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");
		List<RandooJsonBean> jMsgList = MsgManager.getMsgList(jMsgBean, jUserBean, page, rows, operateUser, getType);
		int count = MsgManager.getMsgListCount(operateUser, getType);

		message.set("out", "jMsgList", jMsgList);
		message.set("out", "jMsgCount", count);

	}

	/**
	 * 消息详细信息
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getMsgDetail(Message message) throws Exception
	{

		// msgId must arrive as a Long; an Integer value fails the cast.
		Long msgId = message.get("in", "msgId") != null ? (Long) message.get("in", "msgId") : null;
		if (msgId == null)
		{
			throw new Exception("没有传消息id");
		}

		RandooJsonBean jMsgBean = (RandooJsonBean) message.get("in", "jMsgBean");
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");
		RandooJsonBean jMessage = MsgManager.getMsgDetail(jMsgBean, jUserBean, msgId);

		message.set("out", "jMessage", jMessage);
	}

	/**
	 * 通过消息id删除消息
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void deleteMessage(Message message) throws Exception
	{

		Long msgId = message.get("in", "msgId") != null ? (Long) message.get("in", "msgId") : null;
		if (msgId == null)
		{
			throw new Exception("没有传消息id");
		}

		MsgManager.deleteMessage(msgId);

	}

	/**
	 * 接收人列表
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getRecvList(Message message) throws Exception
	{
		Long msgId = message.get("in", "msgId") != null ? (Long) message.get("in", "msgId") : null;
		// userCode defaults to an empty string here but to "user" in getGroupList.
		String userCode = message.get("in", "userCode") != null ? (String) message.get("in", "userCode") : "";

		RandooJsonBean jGroupsBean = (RandooJsonBean) message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");
		List<RandooJsonBean> jGroupUserList = RecvManager.getGroupListAll(jGroupsBean, jUserBean, msgId, userCode);

		message.set("out", "jGroupUserList", jGroupUserList);
	}

	/**
	 * 获取分组,人员
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getGroupList(Message message) throws Exception
	{
		Integer page = message.get("in", "page") != null ? (Integer) message.get("in", "page") : 0;
		Integer rows = message.get("in", "rows") != null ? (Integer) message.get("in", "rows") : 10;

		String name = message.get("in", "name") != null ? (String) message.get("in", "name") : null;
		String remark = message.get("in", "remark") != null ? (String) message.get("in", "remark") : null;
		String userCode = message.get("in", "userCode") != null ? (String) message.get("in", "userCode") : "user";

		RandooJsonBean jGroupsBean = (RandooJsonBean) message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");

		List<RandooJsonBean> jGroupUserList = RecvManager.getGroupList(userCode, page, rows, name, remark, jGroupsBean, jUserBean);
		int count = RecvManager.getGroupListCount(userCode, name, remark);

		message.set("out", "jGroupUserList", jGroupUserList);
		message.set("out", "jGroupUserCount", count);
	}

	/**
	 * 获取分组详细信息,人员
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getGroupDetail(Message message) throws Exception
	{

		Long id = message.get("in", "id") != null ? (Long) message.get("in", "id") : null;

		RandooJsonBean jGroupsBean = (RandooJsonBean) message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");
		RandooJsonBean group = RecvManager.getGroupDetail(jGroupsBean, jUserBean, id);

		message.set("out", "group", group);
	}

	/**
	 * 新增或编辑分组
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void editGroup(Message message) throws Exception
	{

		Long id = message.get("in", "id") != null ? (Long) message.get("in", "id") : null;
		String userCode = message.get("in", "userCode") != null ? (String) message.get("in", "userCode") : null;
		String type = message.get("in", "type") != null ? (String) message.get("in", "type") : "user";
		String name = message.get("in", "name") != null ? (String) message.get("in", "name") : null;
		String remark = message.get("in", "remark") != null ? (String) message.get("in", "remark") : null;
		String desc = message.get("in", "desc") != null ? (String) message.get("in", "desc") : null;
		String[] userArray = message.get("in", "userList") != null ? (String[]) message.get("in", "userList") : null;

		// A null id creates a group and requires userCode. Otherwise the group with that id is
		// updated, and userCode and type are not passed on.
		if (id == null)
		{
			// id为null时为新建分组
			if (userCode == null)
			{
				throw new Exception("未传创建人编码userCode：" + userCode);
			}
			RecvManager.addGroup(name, remark, desc, userArray, type, userCode);
		} else
		{
			// 更新群组；
			RecvManager.updateGroup(id, name, remark, desc, userArray);
		}
	}

	/**
	 * 删除群组
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void deleteGroup(Message message) throws Exception
	{

		Long id = message.get("in", "id") != null ? (Long) message.get("in", "id") : null;
		if (id == null)
		{
			throw new Exception("没有传消息id");
		}
		RecvManager.delGroup(id);

	}

	/**
	 * 按姓名查找接收人
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void getRecvByName(Message message) throws Exception
	{
		String name = message.get("in", "name") != null ? (String) message.get("in", "name") : "";
		RandooJsonBean jUserBean = (RandooJsonBean) message.get("in", "jUserBean");

		message.set("out", "jUserList", RecvManager.getRecvByName(jUserBean, name));
	}

	/**
	 * 将二进制时间字符串按发送类型转换为带类型标志位的整数 <br>
	 * 1-每月；2-每周；3-间隔
	 * 
	 * @param binary
	 *            二进制时间字符串
	 * @param type
	 *            发送类型(1-每月；2-每周；3-间隔)
	 * @return 类型标志位与转换值之和
	 * @throws Exception
	 */
	public static Integer getInterval(String binary, int type) throws Exception
	{
		// Left-pads with zeros to 32 characters; longer strings keep their length.
		while (binary.length() < 32)
			binary = "0" + binary;
		int w = 0;
		// type picks a flag bit. Type 1 sets bit 31, and because 1<<31 is Integer.MIN_VALUE, its
		// results are negative. Type 2 sets bit 30 and type 3 sets bit 29.
		if (type == 1)
		{
			w = 1 << 31;
		} else if (type == 2)
		{
			w = 1 << 30;
		} else if (type == 3)
		{
			w = 1 << 29;
			// For type 3 the padded string is parsed as a decimal number, not binary. For example,
			// "101" gives 101 + 536870912 = 536871013, and a digit string beyond the int range
			// throws NumberFormatException.
			return (Integer.parseInt(binary) + w);
		} else
		{
			throw new Exception("传入的转换类型有误（1-每月；2-每周；3-间隔）:type = " + type);
		}
		// After padding the length is at least 32, so this test only rejects longer strings whose
		// length is not a multiple of 8.
		if (binary != null && !binary.equals("") && binary.length() % 8 == 0)
		{
			StringBuffer temp = new StringBuffer();
			// Each group of four digits is weighted 8, 4, 2, 1 into one hex digit. For example, a
			// string ending "0101" contributes the hex digit 5.
			for (int i = 0; i < binary.length(); i += 4)
			{
				int t = 0;
				for (int j = 0; j < 4; j++)
				{
					t += Integer.parseInt(binary.substring(i + j, i + j + 1)) << (4 - j - 1);
				}
				temp.append(Integer.toHexString(t));
			}
			// With type 2 and input "1", the hex string is "00000001", giving 1 + 1073741824 =
			// 1073741825. Parsing eight hex digits throws when the first one is 8 or higher, so
			// the leftmost binary digit must be 0.
			return Integer.parseInt(temp.toString(), 16) + w;
		} else
		{
			throw new Exception("传入的二进制字符串有误(输入的字符串长度是8的倍数，比如：1 要写成00000001):binary = " + binary);
		}
	}

	/**
	 * 填充消息对象
	 * 
	 * @param jSendMsgBean
	 * @param notifMsg
	 * @throws Exception
	 */
	private static void fillNotifyMsg(RandooJsonBean jSendMsgBean, NotifyMsg notifMsg) throws Exception
	{
		// sendUser is required, and at least one of sendId or toList must be present, so a stored
		// id may arrive with no receivers.
		String sendUser = (String) jSendMsgBean.get("sendUser");
		if (sendUser == null)
			throw new Exception("此消息无发送人");
		else
			notifMsg.setSendUser(sendUser);

		Long sendId = (Long) jSendMsgBean.get("sendId");
		if (sendId != null)
			notifMsg.setSendId(sendId);

		String title = (String) jSendMsgBean.get("title");
		notifMsg.setTitle(title);

		String content = (String) jSendMsgBean.get("content");
		notifMsg.setContent(content);

		@SuppressWarnings("unchecked")
		List<RandooJsonBean> toList = (List<RandooJsonBean>) jSendMsgBean.get("toList");
		if (sendId == null && toList == null)
			throw new Exception("此消息无接收人");
		if (toList != null)
		{
			for (RandooJsonBean toBean : toList)
			{
				String toStr = (String) toBean.get("to");
				// Entries without a "to" value are logged and skipped, so a list made only of such
				// entries leaves the message with no receivers and no error.
				if (toStr == null)
				{// 接收人为空
					System.out.println("消息：from=" + sendUser + ",title=" + title + "," + "接收人为空，忽略该接收人...");
					continue;
				}
				String toTypeStr = (String) toBean.get("toType");
				// An empty or missing toType falls back to the user type, as in the varargs send.
				if (toTypeStr == null || toTypeStr.isEmpty())
				{
					toTypeStr = NotifyMsg.To.TYPE_USER;
				}
				NotifyMsg.To to = notifMsg.new To(toStr, toTypeStr);
				notifMsg.addTo(to);
			}
		}

		String sendMode = (String) jSendMsgBean.get("sendMode");
		// Optional fields overwrite the NotifyMsg defaults only when present, so an absent
		// sendMode stays immediate.
		if (sendMode != null)
			notifMsg.setSendMode(sendMode);

		String timerType = (String) jSendMsgBean.get("timerType");
		if (timerType != null)
			notifMsg.setTimerType(timerType);

		// triggerTime is assigned even when absent, which clears any earlier value to null.
		Timestamp triggerTime = (Timestamp) jSendMsgBean.get("triggerTime");
		notifMsg.setTriggerTime(triggerTime);

		Integer cycleInterval = (Integer) jSendMsgBean.get("cycleInterval");
		if (cycleInterval != null)
			notifMsg.setCycleInterval(cycleInterval.intValue());

		Integer sendTimes = (Integer) jSendMsgBean.get("sendTimes");
		if (sendTimes != null)
			notifMsg.setSendTimes(sendTimes.intValue());

		String fromType = (String) jSendMsgBean.get("fromType");
		if (fromType != null)
		{
			notifMsg.setFromType(fromType);
		}

		String sendFrom = (String) jSendMsgBean.get("sendFrom");
		if (sendFrom != null)
		{
			notifMsg.setSendFrom(sendFrom);
		}

		// Read as an Integer and unboxed on assignment only after the null check.
		Integer appendInterval = (Integer) jSendMsgBean.get("appendInterval");
		if (appendInterval != null)
		{
			notifMsg.setAppendInterval(appendInterval);
		}

	}

	/**
	 * 获取发送信息接口引擎
	 */
	public MessageStation mstation;

	/**
	 * 构造发送引擎
	 */
	private NotifyEngine()
	{
		// The station is created and the timer scan started before the queue exists. Queue errors
		// are printed and swallowed, which leaves msgQ unset.
		this.mstation = new MessageStation();
		TimerHandler.handler.getUpdatePoint();// 随引擎启动定时消息扫描
		try
		{
			initMsgQueue();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化发送队列
	 */
	private void initMsgQueue() throws Exception
	{
		// 10 is used when the config item is missing or not a number, because the parse failure is
		// caught just below.
		int msgPoolSize = 10;
		try
		{
			msgPoolSize = Integer.parseInt(ConfigLib.getInstance().getSystemItemValue("NOTIF", "MSG_POOL_SIZE"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Closes any existing queue before replacing it. On the constructor's path msgQ is still
		// null, so nothing is closed.
		if (msgQ != null)
		{
			msgQ.close();
			msgQ = null;
		}
		msgQ = new RMessageQueue(msgPoolSize);
	}
}
