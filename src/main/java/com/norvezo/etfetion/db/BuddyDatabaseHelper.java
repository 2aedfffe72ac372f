/*
 * Opens the named database at schema version 2. A new database gets the buddy, cord and sms
 * tables, while a database at version 1 is upgraded by adding only the sms table.
 */
package com.norvezo.etfetion.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BuddyDatabaseHelper extends SQLiteOpenHelper {

	public BuddyDatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, 2);
	}

	public final void onCreate(SQLiteDatabase db) {
		// userId and uri are UNIQUE and NOT NULL, so inserting a second row with the same value in
		// either column fails the constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"buddy\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"userId\" VARCHAR NOT NULL UNIQUE,\"fetionId\" VARCHAR,\"domain\" VARCHAR,\"uri\" VARCHAR NOT NULL UNIQUE,\"mobile\" VARCHAR,\"relation\" INTEGER,\"cordId\" VARCHAR,\"localName\" VARCHAR,\"nickName\" VARCHAR,\"trueName\" VARCHAR,\"impresa\" VARCHAR,\"extra\" VARCHAR,\"portrait\" VARCHAR,\"lastAct\" INTEGER,\"unreadMsg\" INTEGER,\"refusedSMSDate\" INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS \"cord\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"id\" VARCHAR,\"name\" VARCHAR,\"corder\" INTEGER);");
		createSmsTable(db);
	}
	
	private final static void createSmsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"sms\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"date\" INTEGER,\"address\" VARCHAR,\"read\" INTEGER,\"seen\" INTEGER,\"status\" INTEGER,\"type\" INTEGER,\"body\" VARCHAR,\"protocol\" INTEGER,\"other\" INTEGER,\"others\" VARCHAR);");
	}

	/**
	 * Only version 1 is migrated; IF NOT EXISTS in createSmsTable keeps this step harmless when
	 * the table already exists.
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			createSmsTable(db);
		}
	}
}
