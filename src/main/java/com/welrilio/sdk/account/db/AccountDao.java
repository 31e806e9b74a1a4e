/*
 * Stores accounts as rows of the SQLite table "user" and maps them to and from AccountInfo. Each
 * open call builds a short-lived DAO on a writable database from one shared helper, which is
 * rebuilt only when the application context changes. A row's key depends on its platform: accounts
 * of PLATFORM_VXINYOU are matched by username and all others by open_id. The exists, update and
 * delete methods apply that same rule, so upsert checks for the row first and then either rewrites
 * the matching rows or inserts a new one. Reads order rows by last_login_time, newest first.
 */
package com.welrilio.sdk.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.AccountInfo;

import java.util.LinkedList;

public class AccountDao {

    // one helper, and so one open database, for the application
    private static AccountDbHelper sHelper;
    /**
     * Compared by identity to detect a new application context; the helper is recreated whenever
     * it differs.
     */
    private static Context sAppContext;

    private SQLiteDatabase database;

    private AccountDao(Context context) {
        // On the first open sAppContext is null, so this test succeeds and the helper exists
        // before its first use below.
        if (sAppContext != context.getApplicationContext()) {
            sAppContext = context.getApplicationContext();
            sHelper = new AccountDbHelper(sAppContext);
        }
        database = sHelper.getWritableDatabase();
    }

    /**
     * Synchronized because the constructor swaps the static helper and context, which two threads
     * opening at once could otherwise interleave.
     */
    public static synchronized AccountDao open(Context context) {
        return new AccountDao(context);
    }

    /**
     * 获取最近一次登录的账号
     *
     * @return 账号信息
     */
    public AccountInfo getLatestAccount() {
        // This reads every column of every platform, newest login first; only the first row is
        // used, so the result is the most recent login of any platform.
        Cursor cursor = database.query("user",
                null, null, null, null, null, "last_login_time desc");
        if (cursor.moveToFirst()) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            accountInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            accountInfo.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
            accountInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
            accountInfo.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            accountInfo.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
            accountInfo.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
            cursor.close();
            return accountInfo;
        }
        // With no rows the caller gets an empty AccountInfo instead of null.
        cursor.close();
        return new AccountInfo();
    }

    /**
     * 根据已有数据判断，选择插入活着更新
     *
     * @param accountInfo 账号
     */
    public void upsert(AccountInfo accountInfo) {
        // The exists and update methods share the key rule, so a row found here is the one update
        // rewrites; both branches write every column, including the key.
        if (exists(accountInfo)) {
            update(accountInfo);
        } else {
            ContentValues values = new ContentValues();
            values.put("username", accountInfo.getUsername());
            values.put("password", accountInfo.getPassword());
            values.put("open_id", accountInfo.getOpenId());
            values.put("access_token", accountInfo.getAccessToken());
            values.put("refresh_token", accountInfo.getRefreshToken());
            values.put("last_login_time", accountInfo.getLastLoginTime());
            values.put("platform", accountInfo.getPlatform());
            database.insert("user", null, values);
        }
    }

    /**
     * 获取本地账号的列表
     *
     * @return 本地所有本平台账号
     */
    public LinkedList<AccountInfo> getPlatformAccounts() {
        // Unlike getLatestAccount, rows of other platforms are excluded; an empty table yields an
        // empty list, never null.
        Cursor cursor = database.query("user",
                null, "platform=?", new String[]{Constant.PLATFORM_VXINYOU}, null, null, "last_login_time desc");
        LinkedList<AccountInfo> accounts = new LinkedList<>();
        while (cursor.moveToNext()) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            accountInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            accountInfo.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
            accountInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
            accountInfo.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            accountInfo.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
            accountInfo.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
            accounts.add(accountInfo);
        }
        cursor.close();
        return accounts;
    }

    /**
     * 删除本地帐号
     *
     * @param accountInfo 账号
     */
    public void delete(AccountInfo accountInfo) {
        // Platform accounts are keyed by username, others by open id; every row with the matching
        // key is removed.
        if (Constant.PLATFORM_VXINYOU.equals(accountInfo.getPlatform())) {
            database.delete("user", "username=?",
                    new String[]{accountInfo.getUsername()});
        } else {
            database.delete("user", "open_id=?",
                    new String[]{accountInfo.getOpenId()});
        }
    }

    /**
     * 更新帐号信息
     *
     * @param accountInfo 账号
     */
    public void update(AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put("username", accountInfo.getUsername());
        values.put("password", accountInfo.getPassword());
        values.put("open_id", accountInfo.getOpenId());
        values.put("access_token", accountInfo.getAccessToken());
        values.put("refresh_token", accountInfo.getRefreshToken());
        values.put("last_login_time", accountInfo.getLastLoginTime());
        values.put("platform", accountInfo.getPlatform());
        // Same key rule as exists; if several rows share the key, all of them receive these
        // values.
        if (Constant.PLATFORM_VXINYOU.equals(accountInfo.getPlatform())) {
            database.update("user", values, "username=?",
                    new String[]{accountInfo.getUsername()});
        } else {
            database.update("user", values, "open_id=?",
                    new String[]{accountInfo.getOpenId()});
        }
    }

    /**
     * 帐号是否存在本地
     *
     * @param accountInfo 账号
     * @return true 存在, false 否
     */
    public boolean exists(AccountInfo accountInfo) {
        Cursor cursor;
        if (Constant.PLATFORM_VXINYOU.equals(accountInfo.getPlatform())) {
            cursor = database.query("user",
                    null, "username=?", new String[]{accountInfo.getUsername()}, null, null, "last_login_time desc");
        } else {
            cursor = database.query("user",
                    null, "open_id=?", new String[]{accountInfo.getOpenId()}, null, null, "last_login_time desc");
        }
        // True when at least one row has the key; the sort order does not affect the answer.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }
}
