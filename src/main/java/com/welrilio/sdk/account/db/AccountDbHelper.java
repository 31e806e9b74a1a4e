/*
 * Opens the SQLite file welrilio_account.db at schema version 1 and creates the single user table
 * the first time it is opened; the columns mirror the AccountInfo fields, and onUpgrade leaves the
 * table as it is.
 */
package com.welrilio.sdk.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context) {
        super(context, "welrilio_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements and nothing in the schema makes username unique, so uniqueness
        // depends on how rows are written.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT,"
                + " open_id TEXT, access_token TEXT, refresh_token TEXT, last_login_time INTEGER, platform TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far
    }
}
