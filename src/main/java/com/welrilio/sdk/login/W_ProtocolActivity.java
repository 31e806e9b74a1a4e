/*
 * Full-screen web page for the user agreement and privacy policy, opened with start, which passes
 * the address and title as Intent extras. onCreate shows the title and loads the address into a
 * WebView, and the page finishes when the back icon is tapped. W_WebCenterActivity reuses this
 * page with its own extras.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.utils.ResourceUtils;

/**
 * 用户服务协议和隐私政策的网页
 */
public class W_ProtocolActivity extends BaseActivity {

    private View backIv;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, W_ProtocolActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "welrilio_activity_web"));
        ((TextView) findViewByName("welrilio_title_tv")).setText(getIntent().getStringExtra("title"));
        backIv = findViewByName("welrilio_back_iv");
        backIv.setOnClickListener(this);

        WebView webView = (WebView) findViewByName("welrilio_web_view");
        // JavaScript stays off unless the launching Intent sets the javascript extra; start here
        // never sets it, while W_WebCenterActivity does.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("javascript", false));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backIv.getId()) {
            finish();
        }
    }
}
