package com.welrilio.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.utils.ResourceUtils;

/**
 * 用户中心的网页：找回密码、用户中心、礼包、论坛、客服、红包
 */
public class W_WebCenterActivity extends BaseActivity {

    private View backIv;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, W_WebCenterActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "welrilio_activity_web"));
        int type = getIntent().getIntExtra("type", Constant.W_TYPE_USERCENTER);
        String[] titles = {"", "找回密码", "用户中心", "礼包", "论坛", "客服", "红包"};
        ((TextView) findViewByName("welrilio_title_tv")).setText(type > 0 && type < titles.length ? titles[type] : "");
        backIv = findViewByName("welrilio_back_iv");
        backIv.setOnClickListener(this);

        String url = Uri.parse(getBaseUrl(type)).buildUpon()
                .appendQueryParameter("app_id", AppConfig.appId)
                .appendQueryParameter("access_token", AccountManager.getInstance().getCurrentAccount(this).getAccessToken())
                .appendQueryParameter("type", String.valueOf(type))
                .build().toString();
        WebView webView = (WebView) findViewByName("welrilio_web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private static String getBaseUrl(int type) {
        switch (type) {
            case Constant.W_TYPE_FINDPASS:
                return Constant.URL_HELP_FINDPASS;
            case Constant.W_TYPE_CUSTOMER_SERVICE:
                return Constant.URL_HELP_CUSTOM_SERVICE;
            case Constant.W_TYPE_RED_ENVELOPE:
                return Constant.URL_WEB_RED_ENVELOPE;
            default:
                return Constant.URL_HELP_USERCENTER;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backIv.getId()) {
            finish();
        }
    }
}
