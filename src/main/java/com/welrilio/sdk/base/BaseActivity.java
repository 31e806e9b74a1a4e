/*
 * Base for SDK screens. Every instance is added to ActivityStack on create and removed on destroy,
 * so clearAll can finish it, and views are looked up by resource name instead of by generated ids.
 */
package com.welrilio.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.utils.ResourceUtils;

/**
 * sdk页面的基类：创建时入栈，销毁时出栈
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so a later clearAll will not try to finish this activity
        // again.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * 没有可点击控件的页面无需处理
     */
    @Override
    public void onClick(View v) {
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtils.getIdId(this, name));
    }
}
