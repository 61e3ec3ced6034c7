/*
 * Drives NotifyEngine end to end against the test database: drafts, immediate and timed sends,
 * delivery to users and groups, reading, deleting, editing groups and looking up receivers. Each
 * request and reply travels in a Message whose "in" section holds the arguments and whose "out"
 * section holds the results; the helpers in, to, msgBean, list, detail and recv build those
 * messages and unpack the replies. Sending is asynchronous, so tests poll with await until a
 * condition holds or fifteen seconds pass. Setup adds three users, a two-member group and one
 * pending timer message. Only the first test is ordered, so it runs before the others.
 */
package com.caldabex.base.notify.server;

import static org.junit.jupiter.api.Assertions.*;

import abu.pool.net.message.Message;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.json.Sample;
import com.caldabex.base.notify.server.qevent.SendEvent;
import com.caldabex.base.notify.server.qevent.TimerScannEvent;
import com.caldabex.base.util.Base;
import com.caldabex.base.util.TestDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * 消息通知: 用户 u1,u2,u3, 组 team(u1,u2); 发送走 msgQ 异步, 按有限时长轮询
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotifyEngineTest {

	/**
	 * The single engine used by every test; it is read after the fixture rows are inserted.
	 */
	static NotifyEngine engine;

	@BeforeAll
	static void setUp() throws Exception {
		// The schema must exist before the fixture rows go in; load rebuilds it only once per JVM.
		TestDatabase.load();
		String[] sqls = {
				"INSERT INTO T_USER (USER_CODE,USER_NAME) VALUES ('u1','甲六一'),('u2','乙六二'),('u3','丙六三')",
				"INSERT INTO T_MSTATION_GROUP (id,GROUP_NAME,GROUP_REMARK,GROUP_TYPE,OWNER) VALUES (601,'team','小组','user','u1')",
				"INSERT INTO T_GROUP_USER (GROUP_id,GROUP_USER) VALUES (601,'u1'),(601,'u2')",
				// 重启前已发出的定时消息: 引擎启动后的扫描应把它送达 u3
				"INSERT INTO T_MESSAGE_SEND (id,TITLE,SEND_STATUS,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,SEND_TIMES,SEND_USER) "
						+ "VALUES (6001,'restart6','sendout','timer','once',DATE_ADD(NOW(),INTERVAL 2 SECOND),1,'u1')",
				"INSERT INTO T_MSEND_RECEIVE (SEND_id,SEND_TYPE,RECEIVE_OBJECT) VALUES (6001,'user','u3')" };
		Base.newBusDB().update(sqls);
		engine = NotifyEngine.engine;
	}

	static Message in(Object... kv) {
		Message m = new Message();
		// Arguments come as alternating name and value pairs, so in("msgId", 5L) sets in.msgId to
		// 5; an odd count makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) m.set("in", (String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Plain users are given a null or empty toType below, and group names are given "group".
	 */
	static RandooJsonBean to(String to, String toType) {
		RandooJsonBean b = new Sample();
		b.set("to", to);
		b.set("toType", toType);
		return b;
	}

	static RandooJsonBean msgBean(String sendUser, String title, RandooJsonBean... toList) {
		RandooJsonBean b = new Sample();
		b.set("sendUser", sendUser);
		b.set("title", title);
		b.set("content", title + " content");
		// toList is left out entirely when no receivers are given; handlersRejectMissingInput
		// depends on this to get the no-receiver error.
		if (toList.length > 0) b.set("toList", new ArrayList<RandooJsonBean>(List.of(toList)));
		return b;
	}

	@SuppressWarnings("unchecked")
	static List<RandooJsonBean> list(String user, String type, int[] count) throws Exception {
		// rows is 100 so that every fixture message fits on one page; new Sample beans are passed
		// for the two bean inputs.
		Message m = in("operateUser", user, "getType", type, "rows", 100, "jMsgBean", new Sample(), "jUserBean", new Sample());
		engine.getMsgList(m);
		// count is an optional one-element out parameter; pass null to skip reading jMsgCount.
		if (count != null) count[0] = (Integer) m.get("out", "jMsgCount");
		return (List<RandooJsonBean>) m.get("out", "jMsgList");
	}

	/**
	 * Returns the first bean whose key equals value, or null. A bean missing the key never
	 * matches, and value must be non-null; ids are Long, so callers pass 6001L rather than 6001.
	 */
	static RandooJsonBean find(List<RandooJsonBean> beans, String key, Object value) {
		return beans.stream().filter(b -> value.equals(b.get(key))).findFirst().orElse(null);
	}

	/**
	 * For a message that does not exist, tests expect a bean whose id is null rather than a null
	 * bean.
	 */
	static RandooJsonBean detail(long msgId) throws Exception {
		Message m = in("msgId", msgId, "jMsgBean", new Sample(), "jUserBean", new Sample());
		engine.getMsgDetail(m);
		return (RandooJsonBean) m.get("out", "jMessage");
	}

	/**
	 * Lists what is pending for the receiver; after read is called, that message no longer appears
	 * here.
	 */
	@SuppressWarnings("unchecked")
	static List<RandooJsonBean> recv(String receiver) throws Exception {
		Message m = in("receiver", receiver, "jRecvMsgBeanT", new Sample());
		engine.recv(m);
		return (List<RandooJsonBean>) m.get("out", "jRecvMsgList");
	}

	interface Check {
		boolean done() throws Exception;
	}

	/**
	 * Checks every 100 ms and fails with "timed out" once 15 seconds pass without the check
	 * holding; an exception from the check ends the wait at once.
	 */
	static void await(Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.done()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	static boolean delivered(long sendId) throws Exception {
		// Statuses seen in these tests are "saved", "sendout" and "delivered"; only the last
		// counts here.
		return "delivered".equals(detail(sendId).get("sendStatus"));
	}

	@Test
	@Order(1)
	void timerMessageSentBeforeRestartIsDeliveredByTheScan() throws Exception {
		// Message 6001 was inserted already sent out, with a trigger two seconds after setup, so
		// only the engine's own timer scan can deliver it to u3.
		await(() -> delivered(6001));
		assertNotNull(find(list("u3", "receive", null), "id", 6001L));
	}

	@Test
	void draftIsListedCountedThenSentBySendId() throws Exception {
		Message save = in("jSendMsgBean", msgBean("d6", "draft6", to("u3", null)));
		// Saving stores a draft and returns its id in out.sendId without sending it.
		engine.save(save);
		long sendId = (Long) save.get("out", "sendId");
		int[] count = new int[1];
		assertEquals(1, list("d6", "draft", count).size());
		assertEquals(1, count[0]);

		RandooJsonBean again = new Sample();
		again.set("sendId", sendId);
		// A bean holding only sendId sends the stored draft; after that it leaves d6's draft list
		// and moves to d6's send list, and both counts follow.
		engine.send(in("jSendMsgBean", again));
		await(() -> delivered(sendId));
		assertNotNull(find(list("u3", "receive", null), "id", sendId));
		assertEquals(0, list("d6", "draft", count).size());
		assertEquals(0, count[0]);
		assertEquals(1, list("d6", "send", count).size());
		assertEquals(1, count[0]);
	}

	@Test
	void sendToUserAndGroupThenRecvAndRead() throws Exception {
		// Sent to group team (u1, u2) and user u3; the wait is on u2's unread list because
		// delivery happens on the queue thread.
		engine.send(in("jSendMsgBean", msgBean("u1", "team6", to("team", "group"), to("u3", ""))));
		await(() -> find(list("u2", "unread", null), "title", "team6") != null);
		RandooJsonBean got = find(recv("u2"), "title", "team6");
		long sendId = (Long) got.get("sendId");
		await(() -> delivered(sendId));
		assertNotNull(find(list("u3", "receive", null), "id", sendId));

		// read needs both the recvId taken from recv and the receiver code; afterwards the message
		// is gone from recv and unread, and its recvStatus is "read".
		engine.read(in("recvId", got.get("recvId"), "receiver", "u2"));
		assertNull(find(recv("u2"), "title", "team6"));
		assertTrue(list("u2", "unread", null).isEmpty());
		assertEquals("read", find(list("u2", "receive", null), "id", sendId).get("recvStatus"));

		@SuppressWarnings("unchecked")
		List<RandooJsonBean> toList = (List<RandooJsonBean>) detail(sendId).get("toList");
		// detail's toList reports the group by its code under toType group, and the user with the
		// name looked up from T_USER.
		assertEquals("team", find(toList, "toType", "group").get("code"));
		assertEquals("丙六三", find(toList, "code", "u3").get("name"));

		// With a msgId, getRecvList marks the groups that message went to; isChecked is the String
		// "true", not a Boolean.
		Message m = in("msgId", sendId, "userCode", "u1", "jGroupsBean", new Sample(), "jUserBean", new Sample());
		engine.getRecvList(m);
		@SuppressWarnings("unchecked")
		RandooJsonBean team = find((List<RandooJsonBean>) m.get("out", "jGroupUserList"), "name", "team");
		assertEquals("true", team.get("isChecked"));
		// userList holds both members of team.
		assertEquals(2, ((List<?>) team.get("userList")).size());
	}

	@Test
	void javaSendDeliversToUser() throws Exception {
		engine.send("u1", "java6", "java content", "test", new Receiver(null, "u3"));
		await(() -> find(list("u3", "receive", null), "title", "java6") != null);
	}

	@Test
	void deleteMessageRemovesIt() throws Exception {
		Message save = in("jSendMsgBean", msgBean("x6", "gone6", to("u3", null)));
		engine.save(save);
		long sendId = (Long) save.get("out", "sendId");
		engine.deleteMessage(in("msgId", sendId));
		assertNull(detail(sendId).get("id"));
		assertTrue(list("x6", "draft", null).isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	void groupsAreCreatedListedEditedAndDeleted() throws Exception {
		// Without an id, editGroup creates a group owned by userCode with the listed members.
		engine.editGroup(in("userCode", "u3", "name", "g6", "remark", "六组", "userList", new String[] { "u1", "u3" }));
		Message m = in("userCode", "u3", "name", "g6", "jGroupsBean", new Sample(), "jUserBean", new Sample());
		engine.getGroupList(m);
		List<RandooJsonBean> groups = (List<RandooJsonBean>) m.get("out", "jGroupUserList");
		assertEquals(1, groups.size());
		// m.get returns Object, so the count must be an Integer equal to 1 for this to pass.
		assertEquals(1, m.get("out", "jGroupUserCount"));
		assertEquals(2, ((List<?>) groups.get(0).get("userList")).size());
		long id = (Long) groups.get(0).get("id");

		// With an id, the same call renames the group and replaces its members with u2 alone.
		engine.editGroup(in("id", id, "name", "g6b", "remark", "六组", "userList", new String[] { "u2" }));
		m = in("id", id, "jGroupsBean", new Sample(), "jUserBean", new Sample());
		engine.getGroupDetail(m);
		RandooJsonBean group = (RandooJsonBean) m.get("out", "group");
		assertEquals("g6b", group.get("name"));
		assertEquals("乙六二", ((List<RandooJsonBean>) group.get("userList")).get(0).get("name"));

		m = in("userCode", "u3", "jGroupsBean", new Sample(), "jUserBean", new Sample());
		engine.getRecvList(m);
		assertNotNull(find((List<RandooJsonBean>) m.get("out", "jGroupUserList"), "name", "g6b"));
		// Besides u3's own groups, the receiver list also contains a group named ALL.
		assertNotNull(find((List<RandooJsonBean>) m.get("out", "jGroupUserList"), "name", "ALL"));

		engine.deleteGroup(in("id", id));
		m = in("id", id, "jGroupsBean", new Sample(), "jUserBean", new Sample());
		engine.getGroupDetail(m);
		// After deleteGroup, detail returns a group bean with a null id.
		assertNull(((RandooJsonBean) m.get("out", "group")).get("id"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void recvByName() throws Exception {
		// Lookup by a fragment of a name; the fragment here matches only u2.
		Message m = in("name", "乙六", "jUserBean", new Sample());
		engine.getRecvByName(m);
		List<RandooJsonBean> users = (List<RandooJsonBean>) m.get("out", "jUserList");
		assertEquals(1, users.size());
		assertEquals("u2", users.get(0).get("code"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void userTableOfTheStationNamesItsNameColumn() throws Exception {
		// Points T_MESSAGE_STATION at a separate user table with its own code and name columns; a
		// new MessageStation is built below so the changed columns are used.
		Base.newBusDB().update(new String[] { "CREATE TABLE T_STAFF (STAFF_CODE VARCHAR(64),STAFF_NAME VARCHAR(64))",
				"INSERT INTO T_STAFF VALUES ('s6','丁六四')",
				"UPDATE T_MESSAGE_STATION SET USER_TABLE='T_STAFF',USER_ID_FIELD='STAFF_CODE',USER_NAME_FIELD='STAFF_NAME'" });
		MessageStation given = engine.mstation;
		// The original station is restored in finally so later tests again resolve names through
		// the station they started with.
		engine.mstation = new MessageStation();
		try {
			Message m = in("name", "丁六", "jUserBean", new Sample());
			engine.getRecvByName(m);
			assertEquals("s6", ((List<RandooJsonBean>) m.get("out", "jUserList")).get(0).get("code"));

			// 组 ALL 的成员查不出时, 发送整体回滚, 不只送给 u3
			Base.newBusDB().update("DROP TABLE T_STAFF");
			Message save = in("jSendMsgBean", msgBean("u1", "all6", to("ALL", "group"), to("u3", null)));
			engine.save(save);
			long sendId = (Long) save.get("out", "sendId");
			// notice() runs the send event on this thread, so the rolled-back result can be
			// checked as soon as it returns.
			new SendEvent(new NotifyMsg(sendId)).notice();
			assertEquals("saved", detail(sendId).get("sendStatus"));
			assertNull(find(list("u3", "receive", null), "id", sendId));
		} finally {
			engine.mstation = given;
		}
	}

	@Test
	void concurrentCallersEachGetTheirOwnCount() throws Exception {
		// k1 owns one draft and one group, and k2 owns two of each, so a caller for kn expects
		// both counts to equal n.
		Base.newBusDB().update(new String[] {
				"INSERT INTO T_MESSAGE_SEND (id,TITLE,SEND_STATUS,SEND_USER) VALUES (6101,'k','saved','k1'),(6102,'k','saved','k2'),(6103,'k','saved','k2')",
				"INSERT INTO T_MSTATION_GROUP (id,GROUP_NAME,GROUP_TYPE,OWNER) VALUES (611,'k1','user','k1'),(612,'k2a','user','k2'),(613,'k2b','user','k2')" });
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Threads get n = 1, 2, 1, 2; each runs 150 rounds, and any wrong count or exception
			// is tallied. The total must stay zero, so counts from concurrent callers never mix.
			int n = t % 2 + 1;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 150; i++) {
					try {
						if (MsgManager.getMsgListCount("k" + n, "draft") != n || RecvManager.getGroupListCount("k" + n, null, null) != n) wrong.incrementAndGet();
					} catch (Exception e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) t.join();
		assertEquals(0, wrong.get());
	}

	@Test
	void recvWhileMessagesArriveAndGo() throws Exception {
		recv("u9");// 载入 u9 的缓存
		Thread pusher = new Thread(() -> {
			// Adds and at once removes message i for u9, 200000 times, while the main thread keeps
			// calling recv; the test passes if recv never throws while the pending set changes.
			for (int i = 0; i < 200000; i++) {
				RecvMsg msg = new RecvMsg();
				msg.set(i, "u9", new NotifyMsg());
				NewMessageCenter.center.addNewMsg("u9", msg);
				NewMessageCenter.center.removeMsg("u9", i);
			}
		});
		pusher.start();
		try {
			while (pusher.isAlive()) recv("u9");
		} finally {
			// Joined in finally so the pusher thread never outlives the test.
			pusher.join();
		}
	}

	@Test
	void timerMessageDueInSecondsIsDelivered() throws Exception {
		RandooJsonBean bean = msgBean("u1", "timer6", to("u3", null));
		// Timer mode with a trigger two seconds ahead; the test passes once the message is in u3's
		// receive list with status delivered.
		bean.set("sendMode", NotifyMsg.SEND_MODE_TIMER);
		bean.set("triggerTime", new Timestamp(System.currentTimeMillis() + 2000));
		engine.send(in("jSendMsgBean", bean));
		await(() -> {
			RandooJsonBean got = find(list("u3", "receive", null), "title", "timer6");
			return got != null && delivered((Long) got.get("id"));
		});
	}

	@Test
	void timerMessageDueAfterNextUpdateIsScheduledOnceByTheScan() throws Exception {
		await(() -> TimerHandler.handler.getUpdatePoint() > System.currentTimeMillis());// 启动时的首次扫描已完成
		RandooJsonBean bean = msgBean("u1", "later6", to("u3", null));
		bean.set("sendMode", NotifyMsg.SEND_MODE_TIMER);
		// Due ten minutes (600000 ms) after the next update point, so only the later scan should
		// schedule it, not SendEvent.
		bean.set("triggerTime", new Timestamp(TimerHandler.handler.getUpdatePoint() + 600000));
		Message save = in("jSendMsgBean", bean);
		engine.save(save);
		long sendId = (Long) save.get("out", "sendId");
		RandooJsonBean again = new Sample();
		again.set("sendId", sendId);
		engine.send(in("jSendMsgBean", again));
		await(() -> "sendout".equals(detail(sendId).get("sendStatus")));
		Thread.sleep(300);// SendEvent 若误把它排入定时器, 此时已建出线程
		new TimerScannEvent().notice();
		// Exactly one live thread is named after the sendId: the scan created it, and SendEvent
		// did not create an earlier one.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(String.valueOf(sendId))).count());
	}

	@Test
	void getIntervalForEachType() throws Exception {
		// Exact expected results for interval types 1 to 3; type 4 must throw.
		assertEquals(0x80000005, NotifyEngine.getInterval("101", 1));
		assertEquals(0x40000022, NotifyEngine.getInterval("00100010", 2));
		assertEquals(0x20000168, NotifyEngine.getInterval("360", 3));
		assertThrows(Exception.class, () -> NotifyEngine.getInterval("1", 4));
	}

	@Test
	void handlersRejectMissingInput() throws Exception {
		// Each handler rejects missing input with a fixed message: no toList, no sendUser, an
		// empty request with no bean, a Java send without a Receiver, a null sender, and the
		// unknown list type "other".
		assertEquals("此消息无接收人", assertThrows(Exception.class, () -> engine.send(in("jSendMsgBean", msgBean("u1", "none6")))).getMessage());
		assertEquals("此消息无发送人", assertThrows(Exception.class, () -> engine.save(in("jSendMsgBean", msgBean(null, "none6", to("u3", null))))).getMessage());
		assertEquals("没有传入参数jMessageBean", assertThrows(Exception.class, () -> engine.save(in())).getMessage());
		assertEquals("没有传入参数:接收人", assertThrows(Exception.class, () -> engine.send("u1", "t", "c", "test")).getMessage());
		assertEquals("没有传入参数sendUser:发送人", assertThrows(Exception.class, () -> engine.send(null, "t", "c", "test", new Receiver("user", "u3"))).getMessage());
		assertEquals("请填写消息类型", assertThrows(Exception.class, () -> list("u1", "other", null)).getMessage());
	}
}
