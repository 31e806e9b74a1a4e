/*
 * Runs a game SDK as a single shared instance: init copies the app configuration into AppConfig,
 * asks for permissions and, once they are granted, starts third-party hooks, the float window, the
 * session and a version check. Sign-in chooses between guest (one-key) registration, a cached
 * guest account and checking a stored access token, each handing off to background tasks that
 * report back through onPreSignInSuccess and then onSignInSuccess. The public entry points store
 * the activity they are given in mCurrActivity, which later task callbacks use because they
 * receive no activity of their own. The lifecycle methods return early until setInited(true) is
 * called, and signIn, signOut and pay throw in that case (signOut catches its own exception).
 */
package com.welrilio.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.account.session.SessionState;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.VerifyRequest;
import com.welrilio.sdk.floatwindow.FloatWindowManager;
import com.welrilio.sdk.login.OneKeyRegisterDialog;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RegisterParamsBuilder;
import com.welrilio.sdk.net.RequestSigner;
import com.welrilio.sdk.permission.PermissionHelper;
import com.welrilio.sdk.task.CheckRealOnPrePayTask;
import com.welrilio.sdk.task.CheckRealTask;
import com.welrilio.sdk.task.CheckTokenTask;
import com.welrilio.sdk.task.CheckVersionTask;
import com.welrilio.sdk.task.GameLoginTask;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.task.LogOutTask;
import com.welrilio.sdk.task.RefreshTokenTask;
import com.welrilio.sdk.utils.LogUtil;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.SpUtils;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 第三方调用sdk的统一管理类
 */
public class ZDSdkManager {

    /**
     * Set by checkActivity on each checked entry call; onPreSignInSuccess, onSignInSuccess and the
     * guest-registration result read it, so it must be set before any of those runs.
     */
    private Activity mCurrActivity;
    /**
     * Null until the permission callback finishes; gameLogin tests it for null, while the
     * lifecycle methods rely on the isInited gate instead.
     */
    private FloatWindowManager mFloatManager;
    private PermissionHelper mPermissionHandler;
    /**
     * Guest credentials, filled by registration or by recovering them from cache and cleared in
     * onPreSignInSuccess once a real sign-in starts.
     */
    private String mOnekeyUsername;
    private String mOnekeyPassword;
    private String mOnekeyToken;
    /**
     * Stored by onPreSignInSuccess, read for the age in onSignInSuccess and handed to the pre-pay
     * check in pay; null before the first sign-in.
     */
    private SignInResult mSignInResult;
    private ZDInitListener mInitListener;
    /**
     * Written only through setInited; init does not set it.
     */
    private boolean isInited = false;
    private String mTradeNo;
    private Order mOrder;

    private ZDSdkManager() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final ZDSdkManager INSTANCE = new ZDSdkManager();
    }

    public static ZDSdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Throws a RuntimeException for a null or finishing activity, so every caller stops before
     * doing any work; on success the activity becomes mCurrActivity.
     */
    private void checkActivity(Activity activity) {
        if (activity == null) {
            LogUtil.error("activity is null");
            throw new RuntimeException("activity is null");
        }
        if (activity.isFinishing()) {
            LogUtil.error("activity is finishing");
            throw new RuntimeException("activity is finishing");
        }
        this.mCurrActivity = activity;
    }

    /**
     * Fields are written to AppConfig before validation, so AppConfig already holds the values
     * even when this throws. A missing appId or secret is fatal, but missing WeChat values only
     * log a warning and setup continues.
     */
    private void checkAndSetupBaseParams(final Activity activity, final InitParams params) {
        AppConfig.isDebug = params.isDebug();
        AppConfig.appId = params.getAppId();
        AppConfig.appClientSecret = params.getAppClientSecret();
        AppConfig.wxAppId = params.getWxAppId();
        AppConfig.wxAppSecret = params.getWxAppSecret();

        LogUtil.info(new AppConfig().toString());

        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appClientSecret)) {
            LogUtil.error("appId and appClientSecret can not be null");
            throw new RuntimeException("appId and appClientSecret can not be null");
        } else if (TextUtils.isEmpty(AppConfig.wxAppId) || TextUtils.isEmpty(AppConfig.wxAppSecret)) {
            LogUtil.warn("weixin_app_id or weixin_app_secret is null");
        }
    }

    /**
     * Called once the permission helper completes. The logged-in mark is cleared before the
     * session starts, so onResume shows no float window until onSignInSuccess sets the mark again.
     */
    private void onRequestPermissionsSuccess(Activity activity) {
        ThirdOperation.getInstance().onAppInit(activity.getApplication());
        ThirdOperation.getInstance().onActivityInit(activity);

        mFloatManager = FloatWindowManager.create(activity);
        mFloatManager.createView();

        AccountManager.getInstance().clearLoggedIn(activity);

        SessionState.getInstance().startSession();
        new CheckVersionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The activity is checked first, so a bad activity throws before any config is stored. The
     * permission request finishes asynchronously, and the remaining setup happens in onComplete.
     */
    public void init(final Activity activity, final InitParams initParams, ZDInitListener listener) {
        checkActivity(activity);
        mInitListener = listener;
        checkAndSetupBaseParams(activity, initParams);
        // mPermissionHandler is only created here, so permission results forwarded through
        // onRequestPermissionsResult need init to have run first.
        mPermissionHandler = PermissionHelper.create(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void onComplete() {
                onRequestPermissionsSuccess(activity);
            }
        });
        mPermissionHandler.checkAndRequestPermissions();
    }

    private void checkInited() {
        if (!isInited) {
            throw new RuntimeException("the sdk doesn't inited");
        }
    }

    private void clearOnekeyData() {
        mOnekeyUsername = null;
        mOnekeyPassword = null;
        mOnekeyToken = null;
    }

    /**
     * Checks run in order: init state, then activity, then the choice between token check and
     * guest path.
     */
    public void signIn(Activity activity) {
        checkInited();
        checkActivity(activity);
        checkHasOnekeyAndToken(activity);
    }

    public void onResume(Activity activity) {
        if (!isInited) {
            return;
        }

        // The float window reappears on resume only while the account is marked logged in.
        // onSignInSuccess sets that mark and sign-out clears it.
        if (AccountManager.getInstance().isLoggedIn(activity)) {
            mFloatManager.show();
        }

        ThirdOperation.getInstance().onResume(activity);
        SessionState.getInstance().setActive(true);
    }

    public void onPause(Activity activity) {
        if (!isInited) {
            return;
        }
        // Hidden regardless of login state; onResume shows it again only when the account is
        // marked logged in.
        mFloatManager.hide();
        ThirdOperation.getInstance().onPause(activity);
        SessionState.getInstance().setActive(false);
    }

    public void onDestory(Activity activity) {
        if (!isInited) {
            return;
        }
        // The logged-in mark is cleared here as well as at init.
        AccountManager.getInstance().clearLoggedIn(activity);
        mFloatManager.destroy();
        ThirdOperation.getInstance().onDestroy(activity);
        SessionState.getInstance().stopSession();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mPermissionHandler.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Entry point for login paths such as the WeChat branch of checkAccessToken; it starts the
     * real-name check on mCurrActivity, so that field must already be set.
     */
    public void onPreSignInSuccess(SignInResult signInResult) {
        mSignInResult = signInResult;
        clearOnekeyData();//清掉游客数据
        /*进行实名认证*/
        new CheckRealTask(mCurrActivity, mSignInResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Reads mSignInResult for the age, so it has to follow onPreSignInSuccess. The game listener
     * is told last, after the window, login mark and session are updated.
     */
    public void onSignInSuccess() {
        mFloatManager.show();

        //设置登录状态
        AccountManager.getInstance().setLoggedIn(mCurrActivity);

        //设置session成功
        SessionState sessionState = SessionState.getInstance();
        // The session token is the stored account's user id, not the access token.
        sessionState.setToken(AccountManager.getInstance().getCurrentAccount(mCurrActivity).getUserId());
        sessionState.setAge(mSignInResult.getAge());
        sessionState.setActive(true);

        ToastUtil.def("登录成功，欢迎您！", mCurrActivity);

        mInitListener.onSignInSuccess(mSignInResult);
    }

    /**
     * Inner (non-static) class so that the register result can write the manager's guest fields
     * directly; doInBackground returns the raw response string and handleResult casts it back.
     */
    private class OnekeyRegisterTask extends BaseTask {
        public OnekeyRegisterTask(Context context) {
            super(context, null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestGuestRegister((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleRegisterResult((String) result);
        }

        /**
         * Posts the parameters built by RegisterParamsBuilder from the task context and returns
         * the response body.
         */
        protected String requestGuestRegister(Void... params) {
            return HttpClient.request(
                    "OnekeyRegisterTask",
                    "https://gameapi.example/user/api/guest",
                    RegisterParamsBuilder.of(mTaskContext).build()
            );
        }

        /**
         * Three outcomes: success stores and caches the guest account and shows the register
         * dialog; error_code 13001 marks the prompt as shown and moves on to the token check; any
         * other code shows "message(code)", e.g. message "busy" with code 500 gives "busy(500)". A
         * response that fails to parse shows the timeout prompt instead.
         */
        protected void handleRegisterResult(String result) {
            try {
                final JSONObject jsonObject = new JSONObject(result);
                final boolean success = jsonObject.optBoolean("success");

                final String message = jsonObject.optString("message");
                // optInt returns 0 when error_code is absent, which falls into the generic prompt
                // branch.
                final int errorCode = jsonObject.optInt("error_code");
                if (success) {
                    mOnekeyToken = jsonObject.optString("access_token");
                    mOnekeyUsername = jsonObject.optString("username");
                    mOnekeyPassword = jsonObject.optString("password");
                    /** 保存上次注册的游客帐号与密码 */
                    saveOneKeyToCache(mTaskContext, mOnekeyUsername, mOnekeyPassword, mOnekeyToken);
                    OneKeyRegisterDialog.showDialog(mTaskContext);
                } else if (errorCode == 13001) {
                    // With the flag set, later signIn calls go straight to checkAccessToken
                    // instead of registering again.
                    OneKeyRegisterDialog.OneKeyPromptFlag.markPromptShown(mTaskContext);
                    checkAccessToken(mCurrActivity);
                } else {
                    PromptDialogUtils.showPromptDialog(mTaskContext, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtils.showPromptDialog(mTaskContext, "网络超时" + "(ORT)");
            }
        }
    }

    /**
     * Cache format is "username|password|token"; the pipe is escaped because split takes a regex,
     * so "u1|p1|t1" gives the three fields. An empty cache returns false and leaves the fields
     * unchanged.
     */
    private boolean recoverOneKeyFromCache(Context context) {
        final String cache = SpUtils.getString(context, Constant.PRE_FILE_ONE_KEY_ACCOUNT, Constant.KEY_ONE_KEY_ACCOUNT, "");
        if (!TextUtils.isEmpty(cache)) {
            String[] split = cache.split("\\|");
            mOnekeyUsername = split[0];
            mOnekeyPassword = split[1];
            mOnekeyToken = split[2];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes only when all three values are non-empty, so an incomplete success response leaves
     * the previous cache in place.
     */
    private void saveOneKeyToCache(Context context, String username, String password, String token) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(token)) {
            SpUtils.putString(context, Constant.PRE_FILE_ONE_KEY_ACCOUNT, Constant.KEY_ONE_KEY_ACCOUNT, username + "|" + password + "|" + token);
        }
    }

    /**
     * Clears the whole one-key preferences file, not just the account key.
     */
    public void clearOneKeyCache(Context context) {
        SpUtils.clearAll(context, Constant.PRE_FILE_ONE_KEY_ACCOUNT);
    }

    /**
     * Any of prompt shown, user id or access token leads to the token check; otherwise a cached
     * guest only reopens the dialog, and a network registration happens only when the cache is
     * empty too.
     */
    private void checkHasOnekeyAndToken(final Activity activity) {
        boolean promptShown = OneKeyRegisterDialog.OneKeyPromptFlag.isPromptShown(activity);
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount(activity);
        if (promptShown
                || !TextUtils.isEmpty(accountInfo.getUserId())
                || !TextUtils.isEmpty(accountInfo.getAccessToken())) {
            //有一键注册过，或者有AccessToken
            checkAccessToken(activity);
        } else {
            /*没有一键注册过，也无AccessToken*/
            //取出上次注册成功的游客，没有则重新注册
            if (recoverOneKeyFromCache(activity)) {
                OneKeyRegisterDialog.showDialog(activity);
            } else {
                new OnekeyRegisterTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * With no access token, the flow goes to GetLoginConfigTask. WeChat tokens older than
     * 7,200,000 ms with an openId and refresh token are refreshed; other WeChat tokens sign in
     * locally with no network call; other platforms are checked by CheckTokenTask.
     */
    private void checkAccessToken(Activity activity) {
        final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount(activity);

        final String accessToken = accountInfo.getAccessToken();

        if (TextUtils.isEmpty(accessToken)) {
            new GetLoginConfigTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            long currTime = System.currentTimeMillis();
            long requestTime = accountInfo.getLastLoginTime();

            String openId = accountInfo.getOpenId();
            String platform = accountInfo.getPlatform();
            String refreshToken = accountInfo.getRefreshToken();

            // Example: last login 3 hours ago gives 10,800,000 ms, over the limit, so refresh
            // runs; if openId or refreshToken is empty, the next branch signs in with the stored
            // token instead. Calling equals on the constant handles a null platform.
            if (currTime - requestTime > 7200000L && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(refreshToken) && Constant.PLATFORM_WEIXIN.equals(platform)) {
                /*当微信AccessToken过期，调用刷新凭证*/
                new RefreshTokenTask(activity, refreshToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (Constant.PLATFORM_WEIXIN.equals(platform)) {
                /*当微信AccessToken没过期*/
                SignInResult signInResult = new SignInResult();
                signInResult.setAccessToken(accessToken);
                signInResult.setOpenId(openId);
                signInResult.setPlatform(platform);
                signInResult.setStateCode(Constant.CODE_WEIXIN_LOGIN_SUCCESS);
                signInResult.setMsg(Constant.MSG_WEIXIN_LOGIN_SUCCESS);
                // Goes through getInstance, which is this same singleton.
                ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
            } else {
                /*非微信登录，调用检查token接口*/
                new CheckTokenTask(activity, accountInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Local account and session state are cleared only inside the log-out callback, after the task
     * reports completion. The surrounding try covers the init and activity checks and starting the
     * task.
     */
    public void signOut(Activity activity) {
        try {
            checkInited();
            checkActivity(activity);
            new LogOutTask(activity, new LogOutTask.LogOutListener() {
                @Override
                public void onLogOut() {
                    AccountManager.getInstance().clearAccessToken(activity);
                    mFloatManager.hide();
                    AccountManager.getInstance().clearLoggedIn(activity);
                    SessionState sessionState = SessionState.getInstance();
                    sessionState.setActive(false);
                    sessionState.setToken(null);
                    sessionState.setAge(0);
                    mInitListener.onSignOutSuccess();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mOrder is stored before the task starts so getOrder can serve it during payment;
     * mSignInResult is null if no sign-in has reached onPreSignInSuccess.
     */
    public void pay(Activity activity, Order order) {
        checkInited();
        checkActivity(activity);
        mOrder = order;
        new CheckRealOnPrePayTask(activity, mSignInResult, order).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Has no init or activity check; before the float window exists it does nothing, and after
     * that the task's listener switches the window's red-envelope mode on or off.
     */
    public void gameLogin(Activity activity, GameLoginParams gameLoginParams) {
        if (mFloatManager != null) {
            new GameLoginTask(activity, gameLoginParams, new GameLoginTask.GameLoginListener() {
                @Override
                public void onRedEnvelopeEnabled() {
                    mFloatManager.setRedEnvelopeMode(true);
                }

                @Override
                public void onRedEnvelopeDisabled() {
                    mFloatManager.setRedEnvelopeMode(false);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Signs the request, attaches the app server secret and runs the HTTP request on the calling
     * thread, returning the response body.
     */
    @Deprecated
    public String fakeSignVerify(VerifyRequest verifyRequest) {
        RequestSigner requestSigner = RequestSigner.sign(verifyRequest);
        return HttpClient.request("fakeSignVerify", "https://gameapi.example/user/api/info", requestSigner.withSecret(verifyRequest.getAppServerSecret()));
    }


    /**
     * The only place isInited changes, which unlocks the lifecycle methods, signIn, signOut and
     * pay.
     */
    public void setInited(boolean inited) {
        isInited = inited;
    }

    public ZDInitListener getInitListener() {
        return mInitListener;
    }

    public String getOnekeyUsername() {
        return mOnekeyUsername;
    }

    public String getOnekeyPassword() {
        return mOnekeyPassword;
    }

    public String getOnekeyToken() {
        return mOnekeyToken;
    }

    public Activity getCurrActivity() {
        return mCurrActivity;
    }

    public void setTradeNo(String tradeNo) {
        mTradeNo = tradeNo;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    /**
     * The order from the most recent pay call, or null before any payment.
     */
    public Order getOrder() {
        return mOrder;
    }
}
