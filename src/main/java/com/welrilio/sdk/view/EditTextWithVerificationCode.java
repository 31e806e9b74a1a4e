/*
 * Adds no behaviour to EditText and offers only the constructor used when inflating from layout
 * XML.
 */
package com.welrilio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 短信登录的输入框
 */
public class EditTextWithVerificationCode extends EditText {

    public EditTextWithVerificationCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
