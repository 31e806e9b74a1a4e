/*
 * Base for SDK dialogs. Subclasses supply a layout id, and onCreate drops the title bar and
 * inflates that layout, with views found by resource name. show adds the dialog to ActivityStack
 * and dismiss removes it, so ActivityStack.clearAll can close every open dialog. String arguments
 * set through putArgument before show are read in the subclass's onCreate.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk弹窗的基类：按名称加载布局和控件，显示时入栈，关闭时出栈
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected Context mContext;
    /**
     * Arguments live in a map created with the dialog, so a key that was never set reads back as
     * null.
     */
    private Map<String, String> mArguments = new HashMap<>();

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        this.mContext = context;
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
    }

    @Override
    public void show() {
        ActivityStack.getInstance().add(this);
        super.show();
    }

    @Override
    public void dismiss() {
        ActivityStack.getInstance().remove(this);
        super.dismiss();
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtils.getIdId(context, name));
    }

    public View findView(String name) {
        return findViewByName(name);
    }

    public void putArgument(String key, String value) {
        mArguments.put(key, value);
    }

    public String getArgument(String key) {
        return mArguments.get(key);
    }
}
