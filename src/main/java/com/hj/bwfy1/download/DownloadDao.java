/*
 * Stores per-thread download positions in the filedown table so an interrupted download can
 * resume. Each row's id is bookId*10 + threadId, which keeps the ids of different books apart for
 * up to nine threads. getThreadPositions and insertPositions work by that id, updatePositions by
 * URL and thread id, and deleteByUrl clears the rows after completion. Every method opens and
 * closes its own database.
 */
package com.hj.bwfy1.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DownloadDao {
	
	private DownloadDbHelper helper;
	private int threadCount;

	
	public DownloadDao(Context context,int threadCount) {
		this.threadCount=threadCount;
		helper=new DownloadDbHelper(context);
	}

	public final Map getThreadPositions(String downloadUrl,int bookId) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		Map data = new HashMap();
		// Thread ids run from 1 to threadCount, e.g. book 5 with 3 threads looks up ids 51, 52 and
		// 53; missing rows are skipped, so the returned map may be partial.
		for(int i=1; i<=threadCount; i++)
		{
			Cursor cursor = db.rawQuery("select threadid, position from filedown where downpath=? and id=?", 
					new String[]{ downloadUrl, String.valueOf(bookId*10+i) });
			if(cursor.moveToFirst()) {
				int threadId =cursor.getInt(cursor.getColumnIndex("threadid"));
				int position = cursor.getInt(cursor.getColumnIndex("position"));
				data.put(threadId, position);
			}
			cursor.close();
		}
		db.close();
		return data;
	}
	

    public final void deleteByUrl(String downloadUrl)
    {
    	SQLiteDatabase db = helper.getWritableDatabase();
    	db.execSQL("delete from filedown where downpath=?", new Object[]{downloadUrl});
    	db.close();
    }
	
	public final void updatePositions(String downloadUrl, Map positions) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			Set<Map.Entry> entries = positions.entrySet();
			// Rows are matched by URL and thread id rather than by id, so every row sharing this
			// URL and thread id gets the same position.
			for(Map.Entry entry : entries) {
				db.execSQL("update filedown set position=? where downpath=? and threadid=?", 
						new Object[]{entry.getValue(), downloadUrl, entry.getKey()} );
			}
			db.setTransactionSuccessful();
		} 
		finally  {
			db.endTransaction();
		}
		db.close();
	}
	
	public final void insertPositions(String downloadUrl, Map positions,int bookId) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			Set<Map.Entry> entries = positions.entrySet();
			for(Map.Entry entry : entries) {
				db.execSQL("insert into filedown(id,downpath, threadid, position) values(?,?,?,?)", 
						new Object[]{((int)entry.getKey())+bookId*10, downloadUrl, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} catch(SQLiteConstraintException e) {
			Set<Map.Entry> entries = positions.entrySet();
			for(Map.Entry entry : entries) {
				db.execSQL("update filedown set position=? , threadid=? where id = ?", 
						new Object[]{entry.getValue(), entry.getKey(),((int)entry.getKey())+bookId*10} );
			}
			db.setTransactionSuccessful();
		}
		finally  {
			db.endTransaction();
		}
		db.close();
	}	
}
