/*
 * Keeps a dialog's window in immersive mode with the navigation bar hidden. applyImmersive applies
 * WindowUtils flags, then installs listeners. The window is kept not focusable until the dialog is
 * shown. The sticky-immersive and hide-navigation bits are ORed into the decor view's visibility
 * now, and again each time the system changes it. It has to run before show(), or the show
 * listener never clears the not-focusable flag. Exceptions are printed and swallowed.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogWindowHelper {

    /**
     * 为弹出窗提供沉浸式的样式
     *
     * @param dialog
     */
    public static void applyImmersive(Dialog dialog) {

        try {

            WindowUtils.applyFlags(dialog.getWindow());

            applyImmersiveListener(dialog);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 为弹出窗增加样式改变监听器
     *
     * @param dialog
     */
    private static void applyImmersiveListener(final Dialog dialog) {

        try {

            final Window window = dialog.getWindow();

            if(window==null || window.getDecorView()==null) {

                // A dialog with no window or decor view gets no listeners and no visibility
                // change.
                return;
            }

            /**
             * Set the dialog to not focusable.
             */
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            /**
             * When the dialog is shown, revert the dialog's flags so that the
             * user can interact with it.
             */
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface unused) {
                    /**
                     * Clear the not focusable flag from the window
                     */
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });

            /**
             * Applies the immersive flags now and again whenever the system ui
             * visibility of the dialog changes, so the dialog stays in immersive mode.
             */
            applyUiVisibility(dialog);


            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    applyUiVisibility(dialog);
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 为弹出窗增设添加沉浸式的隐藏导航栏的参数
     *
     * @param dialog
     */
    private static void applyUiVisibility(Dialog dialog) {
        // ORing keeps the window's existing bits and adds the two flags, so repeated calls from
        // the change listener leave the value unchanged.
        View current = dialog.getWindow().getDecorView();

        int visibility = current.getSystemUiVisibility();

        current.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
