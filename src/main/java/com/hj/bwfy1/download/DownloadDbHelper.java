/*
 * Opens version 1 of the download database and creates the filedown table that DownloadDao uses.
 * An upgrade just reruns creation, which keeps existing rows and their schema because of IF NOT
 * EXISTS.
 */
package com.hj.bwfy1.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {
	
	public DownloadDbHelper(Context context) {
		super(context,"HJbwfy1_DOWNLOAD.db", null, 1);
	}
	
	public final void onCreate(SQLiteDatabase db) {
	try {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown (id integer primary key , downpath varchar(100), threadid INTEGER, position INTEGER)");
	} catch (SQLException e) {
		System.out.println("create table failed");
	}
	}

	public final void onUpgrade(
			SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onCreate(db);
	}
  
}
