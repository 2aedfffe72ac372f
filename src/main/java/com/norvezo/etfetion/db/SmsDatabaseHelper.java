/*
 * Opens the fixed database "blesssms" at version 1 and creates its smscat and smslist tables on
 * first open.
 */
package com.norvezo.etfetion.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SmsDatabaseHelper extends SQLiteOpenHelper {
	public SmsDatabaseHelper(Context context) {
		super(context, "blesssms", null, 1);
	}

	public final void onCreate(SQLiteDatabase db) {
		// ccount, fmt and other default to 0 when an insert leaves them out.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"smscat\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"cid\" INTEGER,\"cname\" VARCHAR,\"ccount\" INTEGER DEFAULT 0,\"fmt\" INTEGER DEFAULT 0,\"other\" INTEGER DEFAULT 0,\"others\" VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS \"smslist\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"bid\" INTEGER,\"bbody\" VARCHAR,\"cid\" INTEGER,\"other\" INTEGER DEFAULT 0,\"others\" VARCHAR);");
	}

	/**
	 * Left empty, so raising the version in the constructor changes no schema.
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
