/*
 * Downloads an update APK into a temporary file under a horizontal progress dialog, resuming from
 * whatever bytes an earlier attempt left on disk, then installs it. The constructor sizes the
 * dialog in whole megabytes and reads the existing file length as the resume offset. onPreExecute
 * shows the dialog and starts a one-second timer that measures speed from the file's growth and
 * posts it through progressHandler. doInBackground streams the body with an HTTP Range request and
 * publishes megabyte progress. onPostExecute installs on success, or offers a retry that builds a
 * fresh task resuming the same file, or exit.
 */
package com.welrilio.sdk.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welrilio.sdk.storage.StorageConfig;
import com.welrilio.sdk.utils.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateDownloadTask extends AsyncTask {

    /**
     * The name includes the app name and versionCode, so a retry for the same version finds and
     * continues the same file.
     */
    private File apkFile;
    private Context context;
    private String url;
    private int versionCode;
    /**
     * Expected size in bytes; it is compared with the resume offset and the running byte count,
     * and fixes the dialog's maximum.
     */
    private int totalSize;
    /**
     * Set only when the stream reaches its end or the file was already full size;
     * onDownloadFinished uses it to choose between install and retry.
     */
    private boolean downloadComplete;
    private ProgressDialog progressDialog;
    /**
     * Bytes already on disk when the task is built; sent as the start of the Range header.
     */
    private int resumeOffset;

    /**
     * Previous timer sample for updateSpeed, in seconds and KB; lastSampleTime 0 means no sample
     * has been taken yet.
     */
    private long currentSampleTime;
    private long lastSampleTime;
    private long downloadedKb;
    private long lastDownloadedKb;

    private int totalMb;

    private Timer speedTimer;

    public UpdateDownloadTask(Context context,String url,int versionCode,int totalSize){

        this.context = context;
        this.url = url;
        this.versionCode = versionCode;
        this.totalSize = totalSize;

        // Integer division drops the partial megabyte: 5,500,000 bytes gives 5, so the dialog's
        // maximum and every progress value are whole MB.
        totalMb = totalSize / 1048576;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        //设置进度条的形式为水平
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置对话框的标题
        progressDialog.setTitle("更新");
        //设置对话框的 显示信息
        progressDialog.setMessage("下载中...");
        //设置进度条显示的最大刻度值
        progressDialog.setMax(totalMb);
        //设置进度条显示当前刻度值的单位格式
        progressDialog.setProgressNumberFormat("%1d MB/%2d MB");

        File apkDir = new File(StorageConfig.getApkDir());
        if(!apkDir.exists()){
            apkDir.mkdirs();
        }

        String apkFilePath = StorageConfig.getApkDir() + ApkInstaller.getAppName(this.context)+"_"+versionCode+"_temp.apk";

        apkFile = new File(apkFilePath);
        // An existing file's length becomes the resume offset; 3,145,728 bytes on disk shows 3 MB
        // before any network traffic.
        if(apkFile.exists()){
            resumeOffset = (int)apkFile.length();
            progressDialog.setProgress(resumeOffset/1048576);
        }
    }

    private void startSpeedTimer(){

        speedTimer = new Timer();
        // The first run is immediate and only records a baseline, because lastSampleTime is still
        // 0; speeds appear from the second tick onward.
        speedTimer.schedule(speedTimerTask,0,1000);
    }

    /**
     * After this, speedTimerTask is null, so the timer cannot be restarted on this instance; a
     * retry builds a whole new task.
     */
    private void stopSpeedTimer() {

        if(speedTimer!=null){

            speedTimer.cancel();
            speedTimer =null;
        }

        if(speedTimerTask!=null){

            speedTimerTask.cancel();
            speedTimerTask = null;
        }
    }


    private TimerTask speedTimerTask = new TimerTask() {
        @Override
        public void run() {

            updateSpeed();
        }
    };


    /**
     * Runs on the Timer's thread. Speed is the file's growth in KB per elapsed second: 2048 KB
     * followed by 4096 KB one second later gives 2048.
     */
    private void updateSpeed(){

        currentSampleTime = System.currentTimeMillis()/1000;

        downloadedKb = apkFile.length()/1024;


        long speed = 0;
        if(lastSampleTime!=0){
            speed = (downloadedKb - lastDownloadedKb)/(currentSampleTime - lastSampleTime);
        }

        lastSampleTime = currentSampleTime;
        lastDownloadedKb = downloadedKb;

        // A speed of zero or less posts nothing, so the dialog keeps showing the last reported
        // speed.
        if(speed>0){

            Message msg = progressHandler.obtainMessage();
            msg.what = 1684;
            // Above 1024 KB/s the text shows MB with one truncated decimal: 1536 gives 1 and
            // (512*10/1024)=5, so "1.5MB/s".
            if(speed>1024){
                msg.obj = (speed/1024) + "." + (speed%1024*10/1024) + "MB/s";
            }else{
                msg.obj = speed + "KB/s";
            }

            progressHandler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The what value has to match the one set in updateSpeed; other messages are ignored.
            if(msg.what==1684){
                progressDialog.setMessage("下载中("+msg.obj.toString()+")");
            }
        }
    };


    /**
     * 下载文件
     * @param voids
     */
    protected String downloadFile(Void... voids){

        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {

            // A file already at full size skips the network and counts as complete, so the task
            // goes straight to installing.
            if (resumeOffset == totalSize) {

                downloadComplete = true;
                progressDialog.setProgress(totalMb);

                return null;

            } else if(resumeOffset>totalSize){

                // A file longer than expected cannot be resumed; it is deleted and the download
                // restarts from byte zero.
                apkFile.delete();
                resumeOffset = 0;
            }

            URL url = new URL(this.url);

            // Append mode, so new bytes land after the portion already on disk.
            out = new FileOutputStream(apkFile,true);

            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setConnectTimeout(30*1000);
            httpURLConnection.setReadTimeout(30*1000);
            // Asks for bytes from resumeOffset to the end; a server that honours the range answers
            // 206 with only that part.
            httpURLConnection.setRequestProperty("Range","bytes="+resumeOffset+"-");
            in = httpURLConnection.getInputStream();

            httpURLConnection.connect();

            int statusCode = httpURLConnection.getResponseCode();

            if(statusCode==HttpURLConnection.HTTP_OK || statusCode==HttpURLConnection.HTTP_PARTIAL){

                if(statusCode==HttpURLConnection.HTTP_OK){
                    // the whole file, not the requested range: it replaces the partial one
                    out.getChannel().truncate(0);
                    // Resetting the offset makes the byte count below start from zero, matching
                    // the truncated file.
                    resumeOffset = 0;
                }

                byte[] buffer = new byte[1024*1024];
                int length = -1;
                // Counts bytes in the whole file, resumed part included: resuming at 3 MB, one 1
                // MB read reports 4.
                int current = resumeOffset;

                while ((length = in.read(buffer))!=-1) {

                    if(length==0){

                        break;
                    }

                    out.write(buffer, 0, length);

                    current +=length;

                    if(current < totalSize){

                        // Once the count reaches or passes totalSize, progress is pinned at
                        // totalMb.
                        publishProgress(new Integer[]{current/1048576});

                    }else{

                        publishProgress(new Integer[]{totalMb});
                    }
                }

                // Reached only after the stream ends. Any other status code, or any exception,
                // leaves this false, which leads to the retry dialog.
                downloadComplete = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            // Sits in finally, so the speed timer stops on success and on failure alike.
            stopSpeedTimer();

            if(httpURLConnection!=null){

                httpURLConnection.disconnect();
            }

            if(in!=null){

                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(out!=null){

                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    protected void onDownloadFinished(String result){

        super.onPostExecute(result);

        // Runs on the main thread through onPostExecute; the progress dialog stays visible on both
        // paths.
        if(downloadComplete){

            progressDialog.setMessage("下载完成，开始安装！");
            ApkInstaller.install(this.context,apkFile);


        }else{

            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("网络异常，请打开网络后重试！")
                    .setCancelable(false)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The old dialog is dismissed because the new task creates and shows
                            // its own; its constructor reopens the temp file and resumes from its
                            // length.
                            progressDialog.dismiss();
                            new UpdateDownloadTask(context,url,versionCode,totalSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }})
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Exit ends the whole process, not only this screen.
                            System.exit(0);
                        }})

                    .show();
        }
    }


    protected void updateProgress(Integer... ints){

        super.onProgressUpdate(ints);
        // Values are megabytes, on the same scale as the dialog maximum set in the constructor.
        progressDialog.setProgress(ints[0]);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((Void[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadFinished((String)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        startSpeedTimer();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[])values);
    }
}
