/*
 * Shows a registration dialog whose username, password and token were already prepared by
 * ZDSdkManager, so registering here sends no request of its own. onCreate calls initViews, which
 * wires the views and copies the three prepared values into fields. A tap on the one-key button is
 * refused until the protocol box is checked. After that the dialog saves a screenshot to the
 * gallery and then completes registration locally. Completing means saving the account, reporting
 * a one-key register event, setting the persistent prompt flag, clearing the manager's one-key
 * cache, dismissing, and finally handing a SignInResult to the manager. The go-login link starts
 * GetLoginConfigTask and closes the dialog.
 */
package com.welrilio.sdk.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.storage.StorageConfig;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.utils.LogUtil;
import com.welrilio.sdk.utils.PermissionUtil;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.SpUtils;
import com.welrilio.sdk.utils.DateUtils;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.view.ProtocolClickSpan;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 一键注册弹窗。
 *
 * 动态布局（资源名通过 ResourceUtils 加载）。
 * 注册成功后立即处理登录回调和第三方统计。
 */
public class OneKeyRegisterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These two fields only display the prepared credentials; completeOneKeyRegister reads
     * onekeyUsername and onekeyPassword, not the edit text.
     */
    private EditText usernameEdit;
    private EditText passwordEdit;

    private CheckBox protocolCheck;
    private TextView protocolText;
    private Button oneKeyButton;
    private TextView goLoginText;
    private TextView titleView;

    private ZDSdkManager sdkManager;
    /**
     * Captured once in initViews, so the dialog keeps its own references even after
     * clearOneKeyCache runs in completeOneKeyRegister.
     */
    private String onekeyUsername;
    private String onekeyPassword;
    private String onekeyToken;

    public OneKeyRegisterDialog(Context context) {
        super(context);
    }

    /**
     * Only constructs and shows; views are looked up later, in onCreate.
     */
    public static void showDialog(Context context) {
        new OneKeyRegisterDialog(context).show();
    }

    /**
     * Must run after super.onCreate, because findViewByName can only find views once the layout
     * from getLayoutId is in place.
     */
    private void initViews() {
        titleView = (TextView) findViewByName("welrilio_title_tv");
        usernameEdit = (EditText) findViewByName("welrilio_username_et");
        passwordEdit = (EditText) findViewByName("welrilio_password_et");
        protocolCheck = (CheckBox) findViewByName("welrilio_protocol_cb");
        protocolText = (TextView) findViewByName("welrilio_user_protocol_tv");
        protocolText.setText(buildProtocolText());
        // LinkMovementMethod is what lets the click spans from buildProtocolText react to taps;
        // the transparent highlight hides the tap selection colour.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        oneKeyButton = (Button) findViewByName("welrilio_onekey_btn");
        goLoginText = (TextView) findViewByName("welrilio_go_login_tv");

        sdkManager = ZDSdkManager.getInstance();
        onekeyUsername = sdkManager.getOnekeyUsername();
        onekeyPassword = sdkManager.getOnekeyPassword();
        onekeyToken = sdkManager.getOnekeyToken();

        titleView.setText("用户注册");
        usernameEdit.setText(onekeyUsername);
        passwordEdit.setText(onekeyPassword);

        // protocolText shares this listener, but onClick has no branch for its id, so a tap
        // outside the two spans does nothing.
        protocolText.setOnClickListener(this);
        oneKeyButton.setOnClickListener(this);
        goLoginText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "welrilio_dialog_onekey_register");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Matches on view ids; any id other than the button or the go-login text is ignored.
        if (view.getId() == oneKeyButton.getId()) {
            if (!protocolCheck.isChecked()) {
                ToastUtil.def(ResourceUtils.getStringValue(context, "welrilio_user_protocol_tips"),
                        context);
                return;
            }
            onOneKeyRegister();
        } else if (view.getId() == goLoginText.getId()) {
            // The task is given the context rather than this dialog, so it keeps running after the
            // dismiss on the next line.
            new GetLoginConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            dismiss();
        }
    }

    /**
     * The screenshot is taken first, while the window still shows the filled-in account;
     * completeOneKeyRegister dismisses the window afterwards.
     */
    private void onOneKeyRegister() {
        saveScreenshot();
        completeOneKeyRegister();
    }

    /**
     * 截图保存到相册
     */
    private void saveScreenshot() {
        try {
            // Captures the whole decor view through its drawing cache; the bitmap belongs to that
            // cache and is used only within this method.
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap bitmap = rootView.getDrawingCache();
            // The file name comes only from the current time string. If two saves produce the same
            // string, createNewFile is skipped and the stream overwrites the existing file.
            String title = DateUtils.getCurrentTimeString() + ".JPG";
            LinkedList<String> permissionList = new LinkedList<>(Arrays.asList(PERMISSIONS));

            // Both storage permissions are needed for the direct-file branch. On Android Q and
            // above that branch also inserts through MediaStore, so the image can be stored twice
            // and the toast shown twice. Without the permissions, only Q and above save anything.
            // Below Q nothing is written and no toast appears.
            if (PermissionUtil.hasPermissions(context, permissionList)) {
                // 有存储权限：直接写文件
                File imageDir = new File(StorageConfig.getImageDir());
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                LogUtil.log("save screenshot dir is " + imageDir.getAbsolutePath());
                File imageFile = new File(imageDir, title);
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                LogUtil.log("screenshot file is " + imageFile.getAbsolutePath());
                // try-with-resources closes the stream even if compress throws; JPEG quality is 80
                // of 100.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                }

                // The scan broadcast makes the gallery index a file written straight to disk.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(imageFile);
                mediaScanIntent.setData(uri);
                this.context.sendBroadcast(mediaScanIntent);

                ToastUtil.defL("账号已截图保存至手机相册", this.context);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap,
                            AppConfig.IMAGE_NAME_PREFIX + title, AppConfig.IMAGE_NAME_PREFIX + title);
                    ToastUtil.defL("账号已截图保存至手机相册。", this.context);
                }
            } else {
                // 无存储权限：Android Q+ 使用 MediaStore
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap,
                            AppConfig.IMAGE_NAME_PREFIX + title, AppConfig.IMAGE_NAME_PREFIX + title);
                    ToastUtil.defL("账号已截图保存至手机相册。", this.context);
                }
            }

        } catch (Exception e) {
            // Every failure is swallowed, so onOneKeyRegister always goes on to
            // completeOneKeyRegister whether or not the screenshot was saved.
            e.printStackTrace();
        }
    }

    /**
     * 注册成功后的处理：保存账密、第三方统计、更新标记位、回调登录
     */
    private void completeOneKeyRegister() {
        // 保存账密
        AccountInfo accountInfo = AccountInfo.create();
        // The stored account is built from the cached fields, with the current time as its last
        // login.
        accountInfo.setUsername(onekeyUsername);
        accountInfo.setPassword(onekeyPassword);
        accountInfo.setAccessToken(onekeyToken);
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        accountInfo.setPlatform(Constant.PLATFORM_VXINYOU);
        AccountManager.getInstance().saveAccount(context, accountInfo);

        // 注册结果
        SignInResult signInResult = new SignInResult();
        // The success code and message are fixed, because no server response exists on this path;
        // the result is delivered only after the dialog is dismissed.
        signInResult.setAccessToken(onekeyToken);
        signInResult.setStateCode(Constant.CODE_REGISTER_SUCCESS);
        signInResult.setMsg(Constant.MSG_REGISTER_SUCCESS);

        // 第三方注册统计
        ThirdParam param = ThirdParam.newInstance();
        // The one-key type tells this register event apart from the normal form's
        // TYPE_REGISTER_NORMAL.
        param.setType(ThirdOperation.TYPE_REGISTER_ONEKEY);
        param.setUsername(onekeyUsername);
        ThirdOperation.getInstance().onRegister(context, param);

        // 更新一键注册标记
        OneKeyPromptFlag.markPromptShown(context);

        // 清除缓存
        sdkManager.clearOneKeyCache(context);

        // 关闭当前弹窗
        dismiss();

        // 回调预登录成功
        sdkManager.onPreSignInSuccess(signInResult);
    }

    /**
     * 一键注册标记位的读写
     */
    public static class OneKeyPromptFlag {

        /**
         * Defaults to false when nothing has been stored.
         */
        public static boolean isPromptShown(Context context) {
            return SpUtils.getBoolean(context, Constant.PRE_FILE_ONE_KEY, Constant.KEY_HAS_ONE_KEY, false);
        }

        /**
         * Nothing in this code ever sets the flag back to false.
         */
        public static void markPromptShown(Context context) {
            SpUtils.putBoolean(context, Constant.PRE_FILE_ONE_KEY, Constant.KEY_HAS_ONE_KEY, true);
        }
    }

    /**
     * Spans are placed with indexOf on the fixed text. The terms title starts after the
     * 9-character prefix, so it covers 9 to 17, and its 8 characters include the brackets. After
     * "和" the privacy title covers 18 to 24. If either title is removed from fullText, indexOf
     * returns -1 and setSpan gets an invalid range.
     */
    private SpannableString buildProtocolText() {
        String fullText = "我已详细阅读并同意《用户服务协议》和《隐私政策》";
        SpannableString spannable = new SpannableString(fullText);

        int startIndex = fullText.indexOf("《用户服务协议》");
        int endIndex = startIndex + "《用户服务协议》".length();
        // Only this span resets the widget's highlight colour before opening W_ProtocolActivity on
        // the terms page.
        spannable.setSpan(new ProtocolClickSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(context.getResources()
                        .getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context,
                        "https://mycenter.platform.example/legal_m.html", "用户服务协议");
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours exactly the same range as the click span, so the visible link and the tappable
        // area match.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = fullText.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        spannable.setSpan(new ProtocolClickSpan() {
            @Override
            public void onClick(View widget) {
                W_ProtocolActivity.start(context,
                        "https://mycenter.platform.example/privacy_policy.html", "隐私政策");
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * This field's initializer runs during construction, so the array is ready before onCreate and
     * saveScreenshot use it.
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

}
