/*
 * Opens the user-center web pages through the same screen as W_ProtocolActivity, building the
 * address from the type. The base URL comes from getBaseUrl, and app_id, the current account's
 * access token and the type are added as query parameters. JavaScript is turned on and the title
 * is taken from TITLES.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.AppConfig;

import java.util.Objects;

/**
 * 用户中心的网页：找回密码、用户中心、礼包、论坛、客服、红包。页面与协议页相同，只是地址由类型决定
 */
public class W_WebCenterActivity extends W_ProtocolActivity {

    /**
     * Titles indexed by type number, with index 0 left empty.
     */
    private static final String[] TITLES = {"", "找回密码", "用户中心", "礼包", "论坛", "客服", "红包"};

    public static void start(Context context, int type) {
        String url = Uri.parse(getBaseUrl(type)).buildUpon()
                .appendQueryParameter("app_id", AppConfig.appId)
                .appendQueryParameter("access_token", Objects.toString(AccountManager.getInstance().getCurrentAccount(context).getAccessToken(), ""))
                .appendQueryParameter("type", String.valueOf(type))
                .build().toString();
        Intent intent = new Intent(context, W_WebCenterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("javascript", true);
        intent.putExtra("url", url);
        // Type 3 gives TITLES[3]; type 0, a negative type or 7 and above gives an empty title.
        intent.putExtra("title", type > 0 && type < TITLES.length ? TITLES[type] : "");
        context.startActivity(intent);
    }

    private static String getBaseUrl(int type) {
        switch (type) {
            case Constant.W_TYPE_FINDPASS:
                return Constant.URL_HELP_FINDPASS;
            case Constant.W_TYPE_CUSTOMER_SERVICE:
                return Constant.URL_HELP_CUSTOM_SERVICE;
            case Constant.W_TYPE_RED_ENVELOPE:
                return Constant.URL_WEB_RED_ENVELOPE;
            // Any type not matched above, unknown numbers included, opens the user center address.
            default:
                return Constant.URL_HELP_USERCENTER;
        }
    }
}
