/*
 * One configuration entry (category, type, name, value, description) plus dirty-tracking state
 * that tells a later sync whether to insert or update its row. Setters mark the entry dirty, and
 * the code that writes it to storage clears needSync.
 */
package abu.configlib;

public class ConfigItem {

	long id;
	String cat;
	String type;
	String name;
	String value;
	String desc;

	public ConfigItem() {
	}

	/**
	 * Built for an entry that is not yet stored, so it starts dirty in insert mode. The
	 * no-argument constructor leaves it clean with an unknown mode, as for rows read from the
	 * table.
	 */
	public ConfigItem(final String cat, final String type, final String name,
			final String value) {
		super();
		this.cat = cat;
		this.type = type;
		this.name = name;
		this.value = value;
		this.needSync = true;
		this.syncMode = ConfigItem.SYNC_MODE_INSERT;
	}

	public static boolean isCatSystem(final String cat) {
		return ConfigItem.CAT_SYSTEM.equalsIgnoreCase(cat);
	}

	public static boolean isCatUsrPub(final String cat) {
		return ConfigItem.CAT_USRPUB.equalsIgnoreCase(cat);
	}

	public static boolean isCatUsrPiv(final String cat) {
		return ConfigItem.CAT_USRPIV.equalsIgnoreCase(cat);
	}

	public long getId() {
		return this.id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public String getCat() {
		return this.cat;
	}

	public void setCat(final String cat) {
		this.markNeedSync();
		this.cat = cat;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.markNeedSync();
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.markNeedSync();
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(final String value) {
		this.markNeedSync();
		this.value = value;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(final String desc) {
		this.markNeedSync();
		this.desc = desc;
	}

	/**
	 * Runs before each setter changes its field. A clean entry becomes dirty, and an unknown mode
	 * becomes update. An insert mode is kept, so a new unsaved entry is still inserted once.
	 */
	private void markNeedSync() {
		if (!this.needSync) {
			this.needSync = true;
			if (this.syncMode == ConfigItem.SYNC_MODE_UNKNOWN) {
				this.syncMode = ConfigItem.SYNC_MODE_UPDATE;
			}
		}
	}

	public boolean needSync = false;
	public byte syncMode = ConfigItem.SYNC_MODE_UNKNOWN;

	public static final int SYNC_MODE_UNKNOWN = 0;
	public static final int SYNC_MODE_INSERT = 1;
	public static final int SYNC_MODE_UPDATE = 2;

	public static final String CAT_SYSTEM = "SYSTEM";
	public static final String CAT_USRPUB = "USRPUB";
	public static final String CAT_USRPIV = "USRPIV";
}
