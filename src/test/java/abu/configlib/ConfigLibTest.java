/*
 * Tests the configuration library against rows it seeds in T_SYS_CONFIG and T_USER_CONFIG, all
 * under CT_-prefixed types or names so they can be told apart from other rows. setUp inserts the
 * rows through a bus connection and then re-initializes the shared ConfigLib singleton so that its
 * caches hold them. Every test reads and writes through that one instance and checks the stored
 * rows with stored. Nothing is cleaned up, so values one test writes stay in the tables and in the
 * cache for the tests that run after it.
 */
package abu.configlib;

import static org.junit.jupiter.api.Assertions.*;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;
import com.caldabex.base.util.TestDatabase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ConfigLib 按 Base 的方式初始化; 本测试的行只用 CT_ 开头的 PARAM_TYPE
 */
class ConfigLibTest {
	private static DBConnection db;
	private static ConfigLib lib = ConfigLib.getInstance();

	private static void insert(String cat, String type, String name, String value) throws Exception {
		db.update("INSERT INTO T_SYS_CONFIG(PARAM_CAT,PARAM_TYPE,PARAM_NAME,PARAM_VALUE) VALUES (?,?,?,?)",
				new DBParameter[] { new DBParameter(3, cat), new DBParameter(3, type), new DBParameter(3, name), new DBParameter(3, value) });
	}

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.load();
		db = Base.newBusDB();
		insert("SYSTEM", "CT_SYS", "A", "a1");
		insert("SYSTEM", "CT_SYS", "B", "b1");
		insert("USRPUB", "CT_PUB", "P", "p1");
		insert("USRPIV", "CT_PIV", "X", "x-default");
		insert("USRPIV", "CT_PIV", "Y", "y-default");
		// The user row for X takes its CONFIG_id from the CT_PIV default row for X, so it is tied
		// to that default. The next row has a NULL CONFIG_id, so CT_Z is an item of the user's own
		// with no default behind it.
		db.update("INSERT INTO T_USER_CONFIG(CONFIG_id,USER_CODE,PARAM_NAME,PARAM_VALUE) SELECT id,'ctuser','X','x-own' FROM T_SYS_CONFIG WHERE PARAM_TYPE='CT_PIV' AND PARAM_NAME='X'");
		db.update("INSERT INTO T_USER_CONFIG(CONFIG_id,USER_CODE,PARAM_NAME,PARAM_VALUE) VALUES (NULL,'ctuser','CT_Z','z-own')");
		// Base 已在类加载时初始化过 ConfigLib (可能早于上面的行), 按它的方式再载入一次
		lib.initialize(Base.busDbConf.driver, Base.busDbConf.url, Base.busDbConf.username, Base.busDbConf.password);
	}

	/** 定时线程与退出钩子所调用的同步 */
	private static void syncAll() throws Exception {
		// syncAll is private, so reflection with setAccessible is needed to call it. An exception
		// thrown inside it reaches this caller wrapped in an InvocationTargetException.
		Method sync = ConfigLib.class.getDeclaredMethod("syncAll");
		sync.setAccessible(true);
		sync.invoke(lib);
	}

	/**
	 * Each matching row comes back as "CAT:VALUE", so one check covers both the stored value and
	 * the row count; a duplicate insert would show up as a second entry.
	 */
	private static List<String> stored(String type, String name) throws Exception {
		List<String> rows = new ArrayList<String>();
		db.query("SELECT PARAM_CAT,PARAM_VALUE FROM T_SYS_CONFIG WHERE PARAM_TYPE=? AND PARAM_NAME=?",
				new DBParameter[] { new DBParameter(3, type), new DBParameter(3, name) },
				rs -> { while (rs.next()) rows.add(rs.getString(1) + ":" + rs.getString(2)); });
		return rows;
	}

	/**
	 * Keeps only the items this test seeded, keyed by name, so items from other users of the table
	 * do not disturb the size checks.
	 */
	private static Map<String, ConfigItem> usrPivItems(String user) throws Exception {
		Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();
		for (ConfigItem item : lib.getUsrPivItems(user))
			if (item.getType().startsWith("CT_") || item.getName().startsWith("CT_")) items.put(item.getName(), item);
		return items;
	}

	@Test
	void readsLoadedItemsAndNullForUnknown() {
		// Only rows present when initialize ran are visible here. Asking the system items for a
		// type that belongs to another category, such as CT_PUB, gives null rather than falling
		// back to another category.
		assertEquals("a1", lib.getSystemItemValue("CT_SYS", "A"));
		assertEquals("p1", lib.getUsrPubItemValue("CT_PUB", "P"));
		assertNull(lib.getSystemItemValue("CT_PUB", "P"));
		assertNull(lib.getSystemItemValue("CT_SYS", "NONE"));
		assertNull(lib.getUsrPubItemValue("CT_NONE", "P"));
	}

	@Test
	void syncWritesChangedAndNewSystemItems() throws Exception {
		// C is not in the table yet, so this puts a new item. Putting it twice before a sync, and
		// syncing twice, must still leave exactly one stored row, as the single-entry lists below
		// check.
		lib.putSystemItemValue("CT_SYS", "B", "b2");
		lib.putSystemItemValue("CT_SYS", "C", "c0");
		lib.putSystemItemValue("CT_SYS", "C", "c1");
		assertEquals("c1", lib.getSystemItemValue("CT_SYS", "C"));
		syncAll();
		syncAll();
		assertEquals(List.of("SYSTEM:b2"), stored("CT_SYS", "B"));
		assertEquals(List.of("SYSTEM:c1"), stored("CT_SYS", "C"));
		// After the first sync C counts as stored, so this change must update the existing row
		// rather than insert a second one.
		lib.putSystemItemValue("CT_SYS", "C", "c2");
		syncAll();
		assertEquals(List.of("SYSTEM:c2"), stored("CT_SYS", "C"));
	}

	@Test
	void userItemsMergeOverDefaultsAndMarkedOnesAreWritten() throws Exception {
		Map<String, ConfigItem> items = usrPivItems("ctuser");
		// X and Y come from the defaults and CT_Z from the user's own row. X takes the user's
		// value over its default, so the map holds three entries and not four.
		assertEquals(3, items.size());
		assertEquals("x-own", items.get("X").getValue());
		assertEquals("y-default", items.get("Y").getValue());
		assertEquals("z-own", items.get("CT_Z").getValue());
		assertEquals("USRPIV", items.get("CT_Z").getType());

		items.get("Y").setValue("y-new");
		ConfigItem w = new ConfigItem("USRPIV", "CT_PIV", "W", "w1");
		// The stored default of X stays x-default even though X is passed in. The changed Y and
		// the new W are written to T_SYS_CONFIG, and W then shows up for a user who has no rows of
		// their own.
		lib.putUsrPivItems(List.of(items.get("X"), items.get("Y"), w));
		assertEquals(List.of("USRPIV:x-default"), stored("CT_PIV", "X"));
		assertEquals(List.of("USRPIV:y-new"), stored("CT_PIV", "Y"));
		assertEquals(List.of("USRPIV:w1"), stored("CT_PIV", "W"));
		assertEquals("w1", usrPivItems("nobody").get("W").getValue());
		// 写入后再改的项是更新, 不再插入
		w.setValue("w2");
		lib.putUsrPivItems(List.of(w));
		assertEquals(List.of("USRPIV:w2"), stored("CT_PIV", "W"));
		// 写入失败报给调用者
		String tooLong = "v".repeat(2000);
		// The 2000-character value is expected to exceed the column. Both the insert of a new item
		// and the update of an existing one must throw, so the failure reaches the caller.
		assertThrows(Exception.class, () -> lib.putUsrPivItems(List.of(new ConfigItem("USRPIV", "CT_PIV", "V", tooLong))));
		items.get("Y").setValue(tooLong);
		assertThrows(Exception.class, () -> lib.putUsrPivItems(List.of(items.get("Y"))));
	}
}
