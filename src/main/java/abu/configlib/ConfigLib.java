/*
 * Keeps a process-wide cache of configuration entries read from T_SYS_CONFIG and writes changes
 * back to it. Initialization opens a connection and loads the SYSTEM and USRPUB rows into
 * two-level maps keyed by type and then by name: one map for all entries and one for each of those
 * two categories. Puts change cached entries and mark them dirty. syncAll walks the all-entries
 * map and inserts or updates each dirty entry, either from the background thread every five
 * minutes after startSync or from the registered shutdown event. Per-user private entries are not
 * cached: getUsrPivItems reads them fresh and putUsrPivItems writes a caller's list directly.
 */
package abu.configlib;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.pool.service.Event;
import abu.systemutil.ShutdownHook;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConfigLib {
	private DBConnection connection;

	private static final String SQL_SELECT_SYSTEM_AND_PUBLIC = "SELECT * FROM T_SYS_CONFIG WHERE PARAM_CAT='SYSTEM' OR PARAM_CAT='USRPUB'";
	private static final String SQL_SELECT_USER_CONFIG = "SELECT A.id UPID,A.CONFIG_id,A.PARAM_NAME UPNAME,A.PARAM_VALUE UPVALUE,A.PARAM_DESC UPDESC,B.id,B.PARAM_CAT,B.PARAM_TYPE,B.PARAM_NAME,B.PARAM_VALUE,B.PARAM_DESC FROM T_USER_CONFIG A LEFT JOIN T_SYS_CONFIG B ON A.CONFIG_id=B.id WHERE USER_CODE=?";
	private static final String SQL_SELECT_USRPIV = "SELECT * FROM T_SYS_CONFIG WHERE PARAM_CAT='USRPIV'";
	private static final String SQL_INSERT_ITEM = "INSERT INTO T_SYS_CONFIG(PARAM_CAT,PARAM_TYPE,PARAM_NAME,PARAM_VALUE,PARAM_DESC) VALUES (?,?,?,?,?)";
	private static final String SQL_UPDATE_VALUE = "UPDATE T_SYS_CONFIG SET PARAM_VALUE=? WHERE PARAM_TYPE=? AND PARAM_NAME=?";

	/**
	 * Static initializers run in textual order, so this runs before the static block creates the
	 * maps. The constructor only builds the sync thread and does not touch them.
	 */
	private static ConfigLib instance = new ConfigLib();
	private Thread syncThread;
	private static HashMap<String, HashMap<String, ConfigItem>> allItems;
	private static HashMap<String, HashMap<String, ConfigItem>> systemItems;
	private static HashMap<String, HashMap<String, ConfigItem>> usrPubItems;

	static {
		// The registered event runs syncAll, so dirty entries changed since the last timed round
		// can be written when it fires.
		ShutdownHook.register(new Event() {

			/*
			 * (non-Javadoc)
			 * @see abu.pool.service.Event#notice(java.lang.Object[])
			 */
			@Override
			public final void notice(final Object... args) {
				ConfigLib.instance.syncAll();
			}
		});
		ConfigLib.allItems = new HashMap<String, HashMap<String, ConfigItem>>();
		ConfigLib.systemItems = new HashMap<String, HashMap<String, ConfigItem>>();
		ConfigLib.usrPubItems = new HashMap<String, HashMap<String, ConfigItem>>();
	}

	public synchronized String getSystemItemValue(final String type, final String name) {
		return this.getItemValue(ConfigItem.CAT_SYSTEM, type, name);
	}

	public synchronized void putSystemItemValue(final String type, final String name, final String value) {
		this.putItemValue(ConfigItem.CAT_SYSTEM, type, name, value);
	}

	public synchronized String getUsrPubItemValue(final String type, final String name) {
		return this.getItemValue(ConfigItem.CAT_USRPUB, type, name);
	}

	public synchronized void putUsrPubItemValue(final String type, final String name, final String value) {
		this.putItemValue(ConfigItem.CAT_USRPUB, type, name, value);
	}

	/**
	 * Merges two reads into one map keyed by type joined to name, so type "UI" with name "color"
	 * gives the key "UIcolor". The USRPIV defaults are read first, then the user's rows replace
	 * any default that has the same key. The entries returned are clean and are not cached.
	 */
	public Collection<ConfigItem> getUsrPivItems(final String user) throws Exception {
		final HashMap<String, ConfigItem> itemMap = new HashMap<String, ConfigItem>();
		this.connection.query(ConfigLib.SQL_SELECT_USRPIV, new DBProcess() {

			/*
			 * (non-Javadoc)
			 * @see abu.pool.db.DBProcess#process(java.sql.ResultSet)
			 */
			@Override
			public final void process(final ResultSet rs) throws SQLException {
				ConfigItem item;
				while (rs.next()) {
					item = new ConfigItem();
					item.id = rs.getLong("id");
					item.cat = rs.getString("PARAM_CAT");
					item.type = rs.getString("PARAM_TYPE");
					item.name = rs.getString("PARAM_NAME");
					item.value = rs.getString("PARAM_VALUE");
					item.desc = rs.getString("PARAM_DESC");

					itemMap.put(item.type + item.name, item);
				}
			}
		});

		this.connection.query(ConfigLib.SQL_SELECT_USER_CONFIG, new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_STRING, user) }, new DBProcess() {

			/*
			 * (non-Javadoc)
			 * @see abu.pool.db.DBProcess#process(java.sql.ResultSet)
			 */
			@Override
			public final void process(final ResultSet rs) throws SQLException {
				ConfigItem item;
				long id;
				while (rs.next()) {
					item = new ConfigItem();
					// getLong returns 0 for SQL NULL, so 0 means the user row has no linked
					// template. It then becomes a standalone entry of type USRPIV with the user
					// row's id. Otherwise the template's id, category and type are kept, with the
					// user's name, value and description.
					if ((id = rs.getLong("CONFIG_id")) == 0L) {
						item.id = rs.getLong("UPID");
						item.cat = ConfigItem.CAT_USRPIV;
						item.type = ConfigItem.CAT_USRPIV;
						item.name = rs.getString("UPNAME");
						item.value = rs.getString("UPVALUE");
						item.desc = rs.getString("UPDESC");
					} else {
						item.id = rs.getLong("id");
						item.cat = rs.getString("PARAM_CAT");
						item.type = rs.getString("PARAM_TYPE");
						item.name = rs.getString("UPNAME");
						item.value = rs.getString("UPVALUE");
						item.desc = rs.getString("UPDESC");
					}

					itemMap.put(item.type + item.name, item);
				}
			}
		});

		return itemMap.values();
	}

	public void putUsrPivItems(final List<ConfigItem> itemList) throws Exception {

		// Only items with needSync set are written; items read by getUsrPivItems start clean and
		// are skipped unless a setter marked them. A failed write is thrown after the others.
		this.syncItems(itemList);
	}

	/**
	 * Picks the category map, then looks up the type, then the name. A missing level returns null
	 * instead of throwing.
	 */
	public synchronized String getItemValue(final String cat, final String type, final String name) {
		final HashMap<String, HashMap<String, ConfigItem>> map = ConfigLib.getItemMap(cat);
		HashMap<String, ConfigItem> imap;
		if ((imap = map.get(type)) == null) {
			return null;
		}
		ConfigItem item;
		if ((item = imap.get(name)) == null) {
			return null;
		}
		return item.value;
	}

	/**
	 * A new entry is created dirty in insert mode and is added both to its category map and to
	 * allItems, so syncAll will insert it. An existing entry gets the new value in place,
	 * bypassing the setters.
	 */
	public synchronized void putItemValue(final String cat, final String type, final String name, final String value) {
		// 层次建立
		final HashMap<String, HashMap<String, ConfigItem>> map = ConfigLib.getItemMap(cat);
		HashMap<String, ConfigItem> imap;
		if ((imap = map.get(type)) == null) {
			imap = new HashMap<String, ConfigItem>();
			map.put(type, imap);
		}
		ConfigItem item;
		if ((item = imap.get(name)) == null) {
			item = new ConfigItem(cat, type, name, value);
			imap.put(name, item);
			ConfigLib.addItem(ConfigLib.allItems, item);
		} else {
			// 尚未写入的新项保持插入方式
			item.value = value;
			if (!item.needSync) {
				item.syncMode = ConfigItem.SYNC_MODE_UPDATE;
			}
			item.needSync = true;
		}
	}

	public static ConfigLib getInstance() {

		return ConfigLib.instance;
	}

	/**
	 * The overloads differ only in how the DBConnection is built. One must run first, because the
	 * USRPIV methods and every sync use this.connection. Calling it again reloads on top of the
	 * current maps.
	 */
	public void initialize(final String dataSource, final byte sourceType) throws Exception {
		this.connection = new DBConnection(dataSource, sourceType);
		this.loadAll(this.connection);
	}

	public void initialize() throws Exception {
		this.connection = new DBConnection();
		this.loadAll(this.connection);
	}

	public void initialize(final String driver, final String url, final String user, final String pass) throws Exception {
		this.connection = new DBConnection(driver, url, user, pass);
		this.loadAll(this.connection);
	}

	private void loadAll(final DBConnection db) throws Exception {
		db.query(ConfigLib.SQL_SELECT_SYSTEM_AND_PUBLIC, new DBProcess() {
			/*
			 * (non-Javadoc)
			 * @see abu.pool.db.DBProcess#process(java.sql.ResultSet)
			 */
			@Override
			public final void process(final ResultSet rs) throws SQLException {
				ConfigLib.this.readItems(rs);
			}

		});
	}

	/**
	 * The isAlive check keeps a running thread from being started a second time.
	 */
	public void startSync() {
		if (!this.syncThread.isAlive()) {
			this.syncThread.start();
		}
	}

	private ConfigLib() {
		super();
		this.syncThread = new Thread(new SyncRunner(), "ConfigSyncThread");
	}

	/**
	 * The category match ignores case. Any category other than SYSTEM or USRPUB, including null,
	 * uses allItems.
	 */
	private static HashMap<String, HashMap<String, ConfigItem>> getItemMap(final String cat) {
		if (ConfigItem.isCatSystem(cat)) {
			return ConfigLib.systemItems;
		}
		if (ConfigItem.isCatUsrPub(cat)) {
			return ConfigLib.usrPubItems;
		}
		return ConfigLib.allItems;
	}

	/**
	 * Every row goes into allItems. An exact, case-sensitive category match also puts it into the
	 * SYSTEM or USRPUB map. All of these maps hold the same ConfigItem object, so a change made
	 * through one map shows in the others.
	 */
	private synchronized void readItems(final ResultSet rs) throws SQLException {
		ConfigItem item;
		while (rs.next()) {
			item = new ConfigItem();

			item.id = rs.getLong("id");
			item.cat = rs.getString("PARAM_CAT");
			item.type = rs.getString("PARAM_TYPE");
			item.name = rs.getString("PARAM_NAME");
			item.value = rs.getString("PARAM_VALUE");
			item.desc = rs.getString("PARAM_DESC");

			this.addItem(ConfigLib.allItems, item);
			if (ConfigItem.CAT_SYSTEM.equals(item.cat)) {
				this.addItem(ConfigLib.systemItems, item);
			} else if (ConfigItem.CAT_USRPUB.equals(item.cat)) {
				this.addItem(ConfigLib.usrPubItems, item);
			}
		}
	}

	/**
	 * Creates the inner type map on first use. A later item with the same type and name replaces
	 * the earlier one.
	 */
	private static void addItem(final HashMap<String, HashMap<String, ConfigItem>> map,
			final ConfigItem item) {
		HashMap<String, ConfigItem> iMap;
		if ((iMap = map.get(item.type)) == null) {
			iMap = new HashMap<String, ConfigItem>();
			map.put(item.type, iMap);
		}
		iMap.put(item.name, item);
	}

	/**
	 * A dirty entry whose mode is still unknown falls to the default case and stays dirty. If
	 * several writes fail, only the last exception is thrown.
	 */
	private void syncItems(final Collection<ConfigItem> itemList) throws Exception {
		if (itemList == null) {
			return;
		}
		ConfigItem item;
		// 写入失败的项仍待同步, 其余项照常写入, 最后抛出失败
		Exception failure = null;
		for (final Iterator<ConfigItem> i = itemList.iterator(); i.hasNext();) {
			if ((item = i.next()).needSync) {
				try {
					switch (item.syncMode) {
					case ConfigItem.SYNC_MODE_INSERT:
						this.insertItem(item);
						break;
					case ConfigItem.SYNC_MODE_UPDATE:
						this.updateItem(item);
						break;
					default:
						break;
					}
				} catch (final Exception ex) {
					failure = ex;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Locks the singleton, which is the same monitor the synchronized get and put methods use, so
	 * the maps do not change during the walk. A failure in one type group is printed, and the next
	 * group is still synced.
	 */
	private void syncAll() {
		synchronized (ConfigLib.getInstance()) {
			for (final HashMap<String, ConfigItem> map : ConfigLib.allItems.values()) {
				try {
					this.syncItems(map.values());
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void insertItem(final ConfigItem item) throws Exception {
		// needSync is cleared only after the write succeeds; on an exception it stays true, the
		// exception goes to the caller and the item is retried on the next sync. Once written,
		// the row is there, so later changes are updates.
		synchronized (item) {
			this.connection.update(ConfigLib.SQL_INSERT_ITEM, new DBParameter[] {
					new DBParameter(DBParameter.DB_TYPE_STRING, item.cat),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.type),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.name),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.value),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.desc) });
			item.needSync = false;
			item.syncMode = ConfigItem.SYNC_MODE_UPDATE;
		}
	}

	/**
	 * Matches the row by type and name rather than by id, and writes only the value.
	 */
	private void updateItem(final ConfigItem item) throws Exception {
		synchronized (item) {
			this.connection.update(ConfigLib.SQL_UPDATE_VALUE, new DBParameter[] {
					new DBParameter(DBParameter.DB_TYPE_STRING, item.value),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.type),
					new DBParameter(DBParameter.DB_TYPE_STRING, item.name) });
			item.needSync = false;
		}
	}

	/**
	 * Sleeps before each round, so the first sync comes 300 × 1000 = 300000 ms after startSync. An
	 * interrupted sleep skips that round and sleeps again. The loop has no exit condition.
	 */
	final class SyncRunner implements Runnable {
		private static final long SYNC_INTERVAL_SECOND = 300L;

		private static final long SYNC_INTERVAL_MS = 1000L * SyncRunner.SYNC_INTERVAL_SECOND;
		private ConfigLib owner = ConfigLib.this;

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			while (true) {
				// 每五分钟执行一次同步
				try {
					Thread.sleep(SyncRunner.SYNC_INTERVAL_MS);
				} catch (final Exception ex) {
					continue;
				}
				this.owner.syncAll();
			}
		}
	}
}
