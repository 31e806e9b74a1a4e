/*
 * Background task that shows a progress dialog with the given message before it runs and closes it
 * afterwards. It then passes the result of doInBackground to the subclass's handleResult on the
 * main thread.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welrilio.sdk.utils.ProgressDialogUtils;

/**
 * 带加载框的异步任务，结果交给handleResult处理
 */
public abstract class BaseTask extends AsyncTask {

    protected Context mTaskContext;
    private String mMessage;
    private Dialog mProgressDialog;

    public BaseTask(Context context, String message) {
        mTaskContext = context;
        mMessage = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialogUtils.showProgressDialog(mTaskContext, mMessage);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The progress dialog is closed first, so handleResult always runs with it already gone.
        ProgressDialogUtils.dismissDialog(mProgressDialog);
        handleResult(result);
    }

    protected abstract void handleResult(Object result);
}
