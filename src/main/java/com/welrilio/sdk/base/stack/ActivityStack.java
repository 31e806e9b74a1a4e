/*
 * Tracks every open SDK dialog and activity in one process-wide list, so clearAll can close them
 * all by dismissing dialogs and finishing activities.
 */
package com.welrilio.sdk.base.stack;

import android.app.Activity;
import android.app.Dialog;

import java.util.LinkedList;

/**
 * sdk打开的弹窗和页面，clearAll全部关闭
 */
public class ActivityStack {

    private final LinkedList<Object> mStack = new LinkedList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void add(Object dialogOrActivity) {
        // Duplicates are ignored, so showing the same dialog twice leaves one entry.
        if (!mStack.contains(dialogOrActivity)) {
            mStack.add(dialogOrActivity);
        }
    }

    public synchronized void remove(Object dialogOrActivity) {
        mStack.remove(dialogOrActivity);
    }

    /**
     * The list is copied and emptied under the lock, then closed outside it. dismiss on a
     * BaseDialog calls remove on this object again, and working on the copy keeps that call from
     * changing the list being walked.
     */
    public void clearAll() {
        LinkedList<Object> open;
        synchronized (this) {
            open = new LinkedList<>(mStack);
            mStack.clear();
        }
        for (Object item : open) {
            if (item instanceof Dialog) {
                ((Dialog) item).dismiss();
            } else if (item instanceof Activity) {
                ((Activity) item).finish();
            }
        }
    }

    private static class SingletonHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }
}
