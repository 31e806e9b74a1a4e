/*
 * Thin singleton front for account storage: each account read or write opens an AccountDao and
 * delegates to it, so the SQLite table is the only account state, while the logged-in flag lives
 * separately in the user preferences file through SpUtils. Clearing the token reads the latest
 * account, blanks its token and writes it back through the same upsert that saving uses.
 */
package com.welrilio.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.db.AccountDao;
import com.welrilio.sdk.utils.SpUtils;

import java.util.LinkedList;

/**
 * 账号管理类
 */
public class AccountManager {

    private AccountManager() {
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * without explicit locking.
     */
    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public AccountInfo getCurrentAccount(Context context) {
        return AccountDao.open(context).getLatestAccount();
    }

    public void saveAccount(Context context, AccountInfo accountInfo) {
        AccountDao.open(context).upsert(accountInfo);
    }

    public LinkedList<AccountInfo> getAccounts(Context context) {
        return AccountDao.open(context).getPlatformAccounts();
    }

    public void removeAccount(Context context, AccountInfo accountInfo) {
        AccountDao.open(context).delete(accountInfo);
    }

    public void clearAccessToken(Context context) {
        AccountInfo accountInfo = getCurrentAccount(context);
        // Returns without writing when the latest account has no user id; otherwise the token is
        // blanked and the row is rewritten through upsert, which matches it by username or open
        // id.
        if (TextUtils.isEmpty(accountInfo.getUserId())) {
            return;
        }
        accountInfo.setAccessToken("");
        saveAccount(context, accountInfo);
    }

    public void setLoggedIn(Context context) {
        SpUtils.putBoolean(context, Constant.PRE_FILE_USER, Constant.KEY_IS_LOGINED, true);
    }

    public void clearLoggedIn(Context context) {
        SpUtils.putBoolean(context, Constant.PRE_FILE_USER, Constant.KEY_IS_LOGINED, false);
    }

    /**
     * Defaults to false when the flag was never written, so a fresh install reads as logged out.
     */
    public boolean isLoggedIn(Context context) {
        return SpUtils.getBoolean(context, Constant.PRE_FILE_USER, Constant.KEY_IS_LOGINED, false);
    }

    private static class SingletonHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }
}
