/*
 * One SQLite store per process for accounts signed in on this device, in a single table keyed
 * uniquely by username. Saving a name that already exists replaces its row, which gives it a new,
 * higher id. So getLatestAccount, ordered by id descending, returns the most recently saved
 * account. Every read and write opens the database on the calling thread.
 */
package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机登录过的账号
 */
public class AccountStore extends SQLiteOpenHelper {

    private static AccountStore instance;

    private AccountStore(Context context) {
        // Keeps the application context, so the long-lived instance never holds on to an activity.
        super(context.getApplicationContext(), "valnonor_accounts.db", null, 1);
    }

    /**
     * Synchronized, so two threads cannot create two helpers for the same file.
     */
    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasAccount(String username) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM account WHERE username = ?",
                new String[]{username})) {
            // True when at least one row has that username.
            return cursor.moveToFirst();
        }
    }

    public void saveAccount(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        // CONFLICT_REPLACE deletes the old row for that username and inserts a fresh one, which
        // makes it the latest.
        getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAccount(String username) {
        getWritableDatabase().delete("account", "username = ?", new String[]{username});
    }

    /**
     * 最近保存的账号：{用户名, 密码}，没有时为 null
     */
    public String[] getLatestAccount() {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT username, password FROM account ORDER BY id DESC LIMIT 1", null)) {
            // Null on an empty table; otherwise returns {username, password} from the highest id.
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        }
    }
}
