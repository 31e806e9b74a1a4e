/*
 * Keeps the link colour that ClickableSpan sets but removes the underline; subclasses supply the
 * click action.
 */
package com.welrilio.sdk.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 协议链接，不带下划线
 */
public abstract class ProtocolClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
