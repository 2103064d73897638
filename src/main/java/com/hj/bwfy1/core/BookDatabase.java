/*
 * Keeps one row per book part in the books table: the part number, a download stat of 0 or 1 and
 * the part's download URL. insertDefaultBooks seeds parts 1 to 6, taking each stat from the files
 * already on storage. getBooks reads the rows back ordered by part, and updateBookStat writes a
 * part's current stat. Each method opens and closes the database itself.
 */
package com.hj.bwfy1.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hj.bwfy1.model.BookPart;

import java.io.File;
import java.util.LinkedList;

public final class BookDatabase extends SQLiteOpenHelper {
    public BookDatabase(Context context) {
        // Version 3; opening a database with a lower version runs onUpgrade.
        super(context, "HJbwfy1.db", null, 3);
    }

    // A part counts as downloaded when its folder holds all of its files
    // (part 2 has 11, the others 16).
    private static String isPartDownloaded(int partIndex) {
        // Kept as a string because it is passed as a SQL bind argument and parsed back by the
        // caller.
        String stat = "0";
        try {
            File partDir = new File(AppConfig.partRoot + partIndex);
            // Any exception, such as listFiles returning null for a path that is not a directory,
            // leaves the stat at 0.
            if (partDir.exists()) {
                if (partIndex == 2) {
                    if (partDir.listFiles().length == 11)
                        stat = "1";
                } else if (partDir.listFiles().length == 16)
                    stat = "1";
            }
        } catch (Exception ex) {
        }

        return stat;
    }

    public final void onCreate(SQLiteDatabase database) {
        try {
            // IF NOT EXISTS lets onUpgrade call this safely after dropping the table; a failure is
            // only printed.
            database
                    .execSQL("CREATE TABLE IF NOT EXISTS books (part integer not null , stat integer ,url text not null );");
        } catch (SQLException ex) {
            System.out.println("create table failed");
        }
    }

    /**
     * Returns BookPart objects ordered by part; an empty table gives an empty list.
     */
    public final LinkedList getBooks() {
        LinkedList books = new LinkedList();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("books", new String[]{"part", "stat", "url"},
                null, null, null, null, "part", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int statIndex = cursor.getColumnIndex("stat");
            int urlIndex = cursor.getColumnIndex("url");
            int partIndex = cursor.getColumnIndex("part");
            int part = cursor.getInt(partIndex);
            int stat = cursor.getInt(statIndex);
            String url = cursor.getString(urlIndex);
            books.add(new BookPart(part, stat, url));
        }

        cursor.close();
        db.close();
        return books;
    }

    public final void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        // Rows are dropped, not migrated, so the table stays empty until insertDefaultBooks runs
        // again.
        if (newVersion == 3) {
            database.execSQL("DROP TABLE IF EXISTS books");
            onCreate(database);
        }
    }

    /**
     * Matches rows by part number, so every row with that part gets the stat.
     */
    public final void updateBookStat(BookPart book) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update books set stat = ? where part = ? ",
                new String[]{String.valueOf(book.getStat()),
                        String.valueOf(book.getPart())});
        db.close();
    }

    /**
     * Inserts parts 1 to 6 without checking for existing rows, so seeding a filled table adds
     * duplicate parts.
     */
    public final LinkedList insertDefaultBooks() {
        LinkedList books = new LinkedList();
        SQLiteDatabase db = getWritableDatabase();
        int index = 1;
        while (index <= 6) {

            try {
                // The URL ends in the part number, as _3.hj for part 3.
                String url = "http://files.publisher.example/resource/bwfy/bwfy1_"
                        + (index) + ".hj";
                String stat = isPartDownloaded(index);
                db.execSQL("insert into books ( part , stat , url ) values(?,?,?) ",
                        new String[]{String.valueOf(index), stat, url});
                books.add(new BookPart(index, Integer.parseInt(stat), url));
            } catch (Exception ex) {
                // The first failing insert ends the loop, and the returned list holds only the
                // parts inserted before it.
                break;
            }
            index++;
        }
        db.close();
        return books;
    }
}
