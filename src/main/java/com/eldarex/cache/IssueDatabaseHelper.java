/*
 * Opens the local SQLite database at schema version 2, where it holds a single Issues table of
 * text columns. SQLiteOpenHelper compares this version with the one stored on disk when the
 * database is first opened. It calls onCreate for a new database and onUpgrade for one stored at
 * an older version.
 */
package com.eldarex.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IssueDatabaseHelper extends SQLiteOpenHelper {
    Context context;

    public IssueDatabaseHelper(Context context) {
        // Raising this version number makes onUpgrade run for existing databases, so each new
        // version needs its own case there.
        super(context, "cylerenFactsForYou", null, 2);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New databases get sign_up_url with no default, while databases upgraded from version 1
        // give existing rows '0'.
        db.execSQL(" CREATE TABLE Issues(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "issue_id TEXT," +
                "issue_name TEXT," +
                "magazine_id TEXT," +
                "cover_page_thumb TEXT," +
                "from_date TEXT," +
                "to_date TEXT," +
                "issue_description TEXT," +
                "animation_url TEXT," +
                "zip_url TEXT," +
                "animation_url_type TEXT," +
                "id TEXT," +
                "name TEXT," +
                "logo TEXT," +
                "download_status TEXT," +
                "no_of_pages TEXT," +
                "color_code TEXT," +
                "login_page_no TEXT," +
                " sign_up_url TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                // Schema version 1 had no sign_up_url column
                db.execSQL("ALTER TABLE Issues ADD COLUMN sign_up_url TEXT DEFAULT '0'");
                break;
            default:
                break;
        }
    }
}
