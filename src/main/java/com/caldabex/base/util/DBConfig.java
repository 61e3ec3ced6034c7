/*
 * Loads database settings for a type through DBConfigFile, then replaces the password with its
 * Base64-decoded, Randoo3DES-decrypted form; no-arg means bus.
 */
package com.caldabex.base.util;

import abu.crypto.Base64Util;
import abu.pool.db.DBConfigFile;

import com.caldabex.base.crypto.Randoo3DES;

public class DBConfig extends DBConfigFile {

	public DBConfig() {
		this(Base.DB_BUS);
	}

	public DBConfig(int dbType) {
		super(dbType);
		Randoo3DES des = new Randoo3DES();
		this.password = new String(des.decrypt(Base64Util.decode(this.password)));
	}

}
