/*
 * Tests DBConnection and DBPool against the bus database. setUp recreates T_I3_PAGE with 30 rows
 * in one batch. The tests cover typed parameters, batch commit and rollback, stored procedures,
 * result mapping, paging, and how the pool hands out connections and makes callers wait. Failing
 * batches must leave no rows behind, and each call is expected to close its connection again
 * afterwards.
 */
package abu.pool.db;

import static org.junit.jupiter.api.Assertions.*;

import com.caldabex.base.util.Base;
import com.caldabex.base.util.TestDatabase;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DBConnection/DBPool 对 MariaDB: T_I3_PAGE 放 30 行 (id 1..30)
 */
class DBConnectionTest {
	private static DBConnection db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.load();
		db = Base.newBusDB();
		// Dropping the table first makes setUp repeatable when an earlier run has left the table
		// behind.
		db.update("DROP TABLE IF EXISTS T_I3_PAGE");
		db.update("CREATE TABLE T_I3_PAGE (id BIGINT PRIMARY KEY, NAME VARCHAR(32))");
		String[] sqls = new String[30];
		DBParameter[][] params = new DBParameter[30][];
		for (int i = 0; i < 30; i++) {
			sqls[i] = "INSERT INTO T_I3_PAGE(id,NAME) VALUES (?,?)";
			params[i] = new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, (long) (i + 1)),
					new DBParameter(DBParameter.DB_TYPE_STRING, "row" + (i + 1)) };
		}
		// The batch returns the total number of affected rows, one per insert, so 30.
		assertEquals(30, db.update(sqls, params));
	}

	private static int count(String where) throws Exception {
		int[] n = new int[1];
		// The one-element array lets the lambda store the count, because a local captured by a
		// lambda must be effectively final.
		db.query("SELECT COUNT(*) FROM T_I3_PAGE WHERE " + where, rs -> { rs.next(); n[0] = rs.getInt(1); });
		return n[0];
	}

	private static List<Object> ids(List<PagingEntry> page) {
		List<Object> ids = new ArrayList<Object>();
		// The driver may return id as an Integer or a Long, so it goes through Number to int
		// before being compared with range.
		for (PagingEntry e : page) ids.add(((Number) e.get("id")).intValue());
		return ids;
	}

	private static List<Object> range(int from, int to) {
		List<Object> ids = new ArrayList<Object>();
		for (int i = from; i <= to; i++) ids.add(i);
		return ids;
	}

	@Test
	void queryAndUpdateWithEachParameterType() throws Exception {
		db.update("DROP TABLE IF EXISTS T_I3_TYPES");
		db.update("CREATE TABLE T_I3_TYPES (I_VAL INT, L_VAL BIGINT, S_VAL VARCHAR(32), T_VAL DATETIME, D_VAL DATE, F_VAL FLOAT, DB_VAL DOUBLE)");
		Timestamp ts = Timestamp.valueOf("2024-05-06 07:08:09");
		Date day = Date.valueOf("2024-05-06");
		// The same parameters are bound for the insert and again as the WHERE values, so finding
		// exactly one row shows that each type binds the same way both times.
		DBParameter[] values = {
				new DBParameter(DBParameter.DB_TYPE_INT, 7),
				new DBParameter(DBParameter.DB_TYPE_LONG, 8000000000L),
				new DBParameter(DBParameter.DB_TYPE_STRING, "文字"),
				new DBParameter(DBParameter.DB_TYPE_DATETIME, ts),
				new DBParameter(DBParameter.DB_TYPE_DATE, day),
				new DBParameter(DBParameter.DB_TYPE_FLOAT, 1.5f),
				new DBParameter(DBParameter.DB_TYPE_DOUBLE, 2.25d) };
		assertEquals(1, db.update("INSERT INTO T_I3_TYPES VALUES (?,?,?,?,?,?,?)", values));
		List<Object[]> rows = new ArrayList<Object[]>();
		db.query("SELECT * FROM T_I3_TYPES WHERE I_VAL=? AND L_VAL=? AND S_VAL=? AND T_VAL=? AND D_VAL=? AND F_VAL=? AND DB_VAL=?",
				values, rs -> {
					while (rs.next())
						rows.add(new Object[] { rs.getInt(1), rs.getLong(2), rs.getString(3), rs.getTimestamp(4), rs.getDate(5), rs.getFloat(6), rs.getDouble(7) });
				});
		assertEquals(1, rows.size());
		// assertArrayEquals compares with equals, so the float and double values must match
		// exactly. 1.5 and 2.25 are exact in binary, so rounding cannot show up.
		assertArrayEquals(new Object[] { 7, 8000000000L, "文字", ts, day, 1.5f, 2.25d }, rows.get(0));
	}

	@Test
	void batchUpdateCommitsAllStatements() throws Exception {
		// The null entry in the middle is skipped, so the count is 2, one per insert.
		assertEquals(2, db.update(new String[] {
				"INSERT INTO T_I3_PAGE(id,NAME) VALUES (101,'b1')", null,
				"INSERT INTO T_I3_PAGE(id,NAME) VALUES (102,'b2')" }));
		assertEquals(2, count("id IN (101,102)"));
		// 批处理之后的调用仍各自关闭连接
		assertTrue(db.isClosed());
		db.update("DELETE FROM T_I3_PAGE WHERE id > 100");
	}

	@Test
	void failingStatementRollsTheBatchBack() throws Exception {
		// The first two statements succeed and the third collides with id 1. The whole batch must
		// therefore undo both the insert of 201 and the rename of row 1.
		assertThrows(Exception.class, () -> db.update(new String[] {
				"INSERT INTO T_I3_PAGE(id,NAME) VALUES (201,'x')",
				"UPDATE T_I3_PAGE SET NAME='changed' WHERE id=1",
				"INSERT INTO T_I3_PAGE(id,NAME) VALUES (1,'duplicate')" }));
		// The second statement names a table that does not exist, so the first insert must be
		// undone.
		assertThrows(Exception.class, () -> db.update(
				new String[] { "INSERT INTO T_I3_PAGE(id,NAME) VALUES (?,?)", "INSERT INTO T_I3_NONE VALUES (?)" },
				new DBParameter[][] {
						{ new DBParameter(DBParameter.DB_TYPE_LONG, 202L), new DBParameter(DBParameter.DB_TYPE_STRING, "y") },
						{ new DBParameter(DBParameter.DB_TYPE_INT, 1) } }));
		// 参数数组比语句数组短
		assertThrows(Exception.class, () -> db.update(new String[] { "INSERT INTO T_I3_PAGE(id,NAME) VALUES (?,?)", "UPDATE T_I3_PAGE SET NAME='changed' WHERE id=2" },
				new DBParameter[][] { { new DBParameter(DBParameter.DB_TYPE_LONG, 203L), new DBParameter(DBParameter.DB_TYPE_STRING, "z") } }));
		// One count covers all three failed batches: none of their inserts and no renamed row may
		// remain.
		assertEquals(0, count("id IN (201,202,203) OR NAME='changed'"));
		assertTrue(db.isClosed());
	}

	@Test
	void storedProcedureWithOutParameterAndResultSet() throws Exception {
		db.update("DROP PROCEDURE IF EXISTS P_I3_COUNT");
		// For ids 1..30 and MIN_ID 20 the count is 11. The callback receives the OUT parameter's
		// placeholder index, 2, and its value.
		db.update("CREATE PROCEDURE P_I3_COUNT(IN MIN_ID INT, OUT CNT INT) SELECT COUNT(*) INTO CNT FROM T_I3_PAGE WHERE id >= MIN_ID");
		db.update("DROP PROCEDURE IF EXISTS P_I3_LIST");
		db.update("CREATE PROCEDURE P_I3_LIST(IN MIN_ID INT) SELECT id FROM T_I3_PAGE WHERE id >= MIN_ID ORDER BY id");

		Object[] out = new Object[2];
		db.callForUpdate("{call P_I3_COUNT(?,?)}",
				new DBCallParameter[] { new DBCallParameter(DBParameter.DB_TYPE_INT, 20), new DBCallParameter(DBParameter.DB_TYPE_INT) },
				(idx, value) -> { out[0] = idx; out[1] = value; });
		assertArrayEquals(new Object[] { 2, 11 }, out);
		// 空项不占占位符
		db.callForUpdate("{call P_I3_COUNT(?,?)}",
				new DBCallParameter[] { new DBCallParameter(DBParameter.DB_TYPE_INT, 25), null, new DBCallParameter(DBParameter.DB_TYPE_INT) },
				(idx, value) -> { out[0] = idx; out[1] = value; });
		assertArrayEquals(new Object[] { 2, 6 }, out);

		List<Object> ids = new ArrayList<Object>();
		db.callForQuery("{call P_I3_LIST(?)}", new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_INT, 28) }, rs -> {
			while (rs.next()) ids.add(rs.getInt(1));
		});
		assertEquals(range(28, 30), ids);
	}

	@Test
	void getDbResultRewindsAndMapsEveryRow() throws Exception {
		List<List<Map<String, Object>>> result = new ArrayList<List<Map<String, Object>>>();
		db.query("SELECT id, NAME AS LABEL FROM T_I3_PAGE WHERE id <= 3 ORDER BY id", rs -> {
			// The cursor is already on the first row, yet all three rows come back starting with
			// row1, so getDbResult reads from the beginning.
			rs.next();
			result.add(DBConnection.getDbResult(rs));
		});
		List<Map<String, Object>> rows = result.get(0);
		assertEquals(3, rows.size());
		// Map keys follow the column label, so NAME selected AS LABEL is found under LABEL.
		assertEquals("row1", rows.get(0).get("LABEL"));
		assertEquals(3L, ((Number) rows.get(2).get("id")).longValue());
	}

	@Test
	void pagingQueryMovesBetweenPages() throws Exception {
		// Both forms use pages of 14, so 30 rows give 3 pages: 1..14, 15..28 and 29..30. Going
		// past the last page returns null without moving, which is why getPreviousPage then gives
		// 15..28. After getPage(0), getPreviousPage returns null.
		for (PagingResult pr : new PagingResult[] {
				db.pagingQuery("SELECT id FROM T_I3_PAGE WHERE id <= 30"),
				db.pagingQuery4ReadOnly("SELECT id FROM T_I3_PAGE WHERE id <= 30", 14) }) {
			assertEquals(3, pr.getPageNum());
			assertEquals(30, pr.getRowNum());
			assertEquals(range(1, 14), ids(pr.getNextPage()));
			assertEquals(range(15, 28), ids(pr.getNextPage()));
			assertEquals(range(29, 30), ids(pr.getNextPage()));
			assertNull(pr.getNextPage());
			assertEquals(range(15, 28), ids(pr.getPreviousPage()));
			assertEquals(range(1, 14), ids(pr.getPage(0)));
			assertNull(pr.getPreviousPage());
		}
		PagingResult cached = db.pagingQuery4ReadOnly("SELECT id FROM T_I3_PAGE WHERE id <= 30", 5);
		// The read-only form keeps its pages, so asking twice for page 2 returns the same list
		// object.
		assertSame(cached.getPage(2), cached.getPage(2));
	}

	@Test
	void poolHandsOutAndTakesBackConnections() throws Exception {
		// 连接按 db.properties 建立
		DBPool pool = new DBPool(2);
		// Of the pool's two connections, the freed one comes back on the next get and is still
		// open. clearPool closes it.
		DBConnection a = pool.get();
		DBConnection b = pool.get();
		assertNotSame(a, b);
		a.query("SELECT 1", rs -> assertTrue(rs.next()));
		pool.free(a);
		assertSame(a, pool.get());
		assertFalse(a.isClosed());
		pool.clearPool();
		assertTrue(a.isClosed());
		// 池不可用时新建的连接同样已打开
		pool.setAvailable(false);
		DBConnection c = pool.get();
		assertFalse(c.isClosed());
		pool.free(c);
		assertTrue(c.isClosed());
	}

	@Test
	void aWaiterThatLosesTheFreedConnectionWaitsItsFullTime() throws Exception {
		// The pool has one connection, and the test holds it. Both waiters block in get, and the
		// free at about 500 ms lets one of them through. The other must keep waiting until its own
		// timeout near 10 s; the 9900 ms bound allows for timer slack.
		DBPool pool = new DBPool(1);
		DBConnection held = pool.get();
		Object[] got = new Object[2];
		long[] gaveUpAfter = new long[2];
		Thread[] waiters = new Thread[2];
		long start = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			int n = i;
			waiters[i] = new Thread(() -> {
				try {
					got[n] = pool.get();
				} catch (Exception e) {
					gaveUpAfter[n] = System.currentTimeMillis() - start;
				}
			});
			waiters[i].start();
		}
		Thread.sleep(500);
		pool.free(held);
		// Each join is limited to 15 s, so a waiter that hangs past its timeout cannot stall the
		// test.
		for (Thread t : waiters) t.join(15000);
		// 一个取得释放的连接, 另一个等满 10 秒才放弃
		int winner = got[0] != null ? 0 : 1;
		assertSame(held, got[winner]);
		assertNull(got[1 - winner]);
		assertTrue(gaveUpAfter[1 - winner] >= 9900, "gave up after " + gaveUpAfter[1 - winner] + " ms");
		pool.clearPool();
	}
}
