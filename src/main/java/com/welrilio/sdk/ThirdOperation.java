/*
 * Forwards app lifecycle, registration and payment events to several ad-attribution SDKs, and sets
 * up the WeChat API handle. onAppInit must run first: it loads per-SDK ids and keys from a JSON
 * asset and a channel mark from a text asset, then initializes GDT, UC and Baidu with the
 * Application. onActivityInit then initializes KuaiShou, TouTiao and WeChat with an Activity and
 * sends launch events. Each SDK has a flag that is set only after its init call returns, and every
 * event method reports only to SDKs whose flag is true. One shared instance holds all of this
 * state.
 */
package com.welrilio.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.utils.AssetReader;
import com.welrilio.sdk.utils.HashUtils;
import com.welrilio.sdk.utils.LogUtil;
import com.welrilio.sdk.utils.SpUtils;

import org.json.JSONObject;

/**
 * 第三方操作
 */
public class ThirdOperation {

    /**
     * These are the values that mThirdAdMark can take, one per ad SDK.
     */
    private static final String AD_MARK_GDT = "gdt";
    private static final String AD_MARK_TT = "tou_tiao";
    private static final String AD_MARK_KS = "kuai_shou";
    private static final String AD_MARK_UC = "uc";
    private static final String AD_MARK_BAIDU = "baidu";
    public final static String TYPE_PAY_ALIPAY = "alipay";
    public final static String TYPE_PAY_WEIXIN = "weixinpay";
    public final static String TYPE_PAY_WEIXIN_H5 = "weixin(H5)";
    public final static String TYPE_PAY_UNIONPAY = "unionpay";
    public final static String TYPE_REGISTER_ONEKEY = "onekey";
    public final static String TYPE_REGISTER_WEIXIN = "weixin";
    public final static String TYPE_REGISTER_NORMAL = "normal";
    /**
     * Stays null until initWechat succeeds, so getWXApi returns null before onActivityInit runs or
     * when AppConfig.wxAppId is empty.
     */
    private IWXAPI mWXApi;
    private String mNewAdPkgMark;
    /**
     * Starts as an empty string, so getThirdAdMark never returns null. Every successful init
     * overwrites it, so the last success wins. Init order is GDT, UC, Baidu in onAppInit, then
     * KuaiShou and TouTiao in onActivityInit; with both GDT and TouTiao configured, the mark ends
     * as "tou_tiao".
     */
    private String mThirdAdMark = "";
    private String mGdtActionID;
    private String mGdtSecretKey;
    private String mTouTiaoAppID;
    private String mTouTiaoAppName;
    private String mUCAppID;
    private String mUCAppName;
    private String mKuaiShouAppID;
    private String mKuaiShouAppName;
    private String mBaiDuAppID;
    private String mBaiDuSecretKey;
    private boolean mTouTiaoInited = false;
    private boolean mGDTInited = false;
    private boolean mKuaiShouInited = false;
    private boolean mUCInited = false;
    private boolean mBaiDuInited = false;
    /**
     * Remains false when the JSON lacks KuaiShou_IsDebug.
     */
    private boolean mKuaiShouIsDebug = false;


    /**
     * Sets privacy status 1 and passes Baidu a fixed result array that marks READ_PHONE_STATE as
     * granted under request code 1024.
     */
    private void baiDuRequestPermission() {
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * The instance is created once, on the first call, when the JVM initializes InstanceHolder.
     */
    public static ThirdOperation getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String getNewAdCustomParams(Context context) {
        return AssetReader.readAsset("vxy_newad_custom_params.txt", context);
    }

    private String getNewAdPkgMark(Context context) {
        return AssetReader.readAsset("vxy_newad_pkg_mark.txt", context);
    }

    /**
     * Needs both Baidu values, and the app id must parse as a long. A non-numeric id throws
     * NumberFormatException inside the try, so the flag stays false and mThirdAdMark is unchanged.
     */
    private void initBaiDu(Application application) {
        try {
            if (TextUtils.isEmpty(mBaiDuAppID) || TextUtils.isEmpty(mBaiDuSecretKey)) {
                LogUtil.log("BaiDu init failed, the app_id or SecretKey is empty");
                mBaiDuInited = false;
                return;
            }
            BaiduAction.setPrintLog(false);
            // Defaults to true until onActivityInit has run with Baidu active, so clipboard
            // reading stays disabled on the first launch and is enabled on later launches.
            boolean firstOpen = SpUtils.getBoolean(application.getApplicationContext(), Constant.PRE_FILE_BAIDU, Constant.BAIDU_FIRST_OPEN, true);
            if (firstOpen) {
                BaiduAction.enableClip(false);
            } else {
                BaiduAction.enableClip(true);
            }
            BaiduAction.init(application, Long.parseLong(mBaiDuAppID), mBaiDuSecretKey);
            BaiduAction.setActivateInterval(application, 30);
            mBaiDuInited = true;
            mThirdAdMark = AD_MARK_BAIDU;
            LogUtil.log("baidu init success");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("baidu init failed");
        }
    }

    /**
     * Only reached after initThirdAdParams has filled the GDT fields; if those are still null or
     * empty, the method returns without setting the flag.
     */
    private void initGDT(Context context) {
        try {
            if (TextUtils.isEmpty(mGdtActionID) || TextUtils.isEmpty(mGdtSecretKey)) {
                LogUtil.log("GDT init failed, the action_id or secret_key is empty");
                return;
            }
            GDTAction.init(context, mGdtActionID, mGdtSecretKey);
            mGDTInited = true;
            mThirdAdMark = AD_MARK_GDT;
            LogUtil.log("GDT init success");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("GDT init failed, the json data is error");
        }
    }

    private void initKuaiShou(Context context) {
        try {
            // Falls back to channel "10000" when the pkg-mark asset is empty, or when the mark is
            // still null because onAppInit never ran. The channel is logged even if the id check
            // below then fails.
            String channelId = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" : mNewAdPkgMark;
            LogUtil.log("KuaiShou channel: " + channelId);
            if (TextUtils.isEmpty(mKuaiShouAppID) || TextUtils.isEmpty(mKuaiShouAppName)) {
                LogUtil.log("KuaiShou init failed, the app_id or app_name is empty");
                mKuaiShouInited = false;
                return;
            }
            TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
                    .setAppId(mKuaiShouAppID)
                    .setAppName(mKuaiShouAppName)
                    .setAppChannel(channelId)
                    .setEnableDebug(mKuaiShouIsDebug)
                    .build();
            TurboAgent.init(config);
            mKuaiShouInited = true;
            mThirdAdMark = AD_MARK_KS;
            LogUtil.log("KuaiShou init success,isDebug" + mKuaiShouIsDebug);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("KuaiShou init failed");
        }
    }

    /**
     * Reads the pkg mark first, so the channel is set even when the JSON asset is empty. An empty
     * asset returns early and leaves every id null, so every init fails its emptiness check.
     * Malformed JSON throws in the JSONObject constructor before any field is assigned. optString
     * returns an empty string for a missing key, so leaving a key out disables that SDK.
     */
    private void initThirdAdParams(Context context) {
        try {
            mNewAdPkgMark = getNewAdPkgMark(context);
            String adJson = getNewAdCustomParams(context);
            if (TextUtils.isEmpty(adJson)) {
                return;
            }
            JSONObject object = new JSONObject(adJson);
            mTouTiaoAppID = object.optString("TouTiaoLog_AppId");
            mTouTiaoAppName = object.optString("TouTiaoLog_AppName");
            mGdtActionID = object.optString("Gdt_Action_ID");
            mGdtSecretKey = object.optString("Gdt_Secret_Key");
            mKuaiShouAppID = object.optString("KuaiShou_AppId");
            mKuaiShouAppName = object.optString("KuaiShou_AppName");
            // Defaults to false when the key is missing or not a boolean.
            mKuaiShouIsDebug = object.optBoolean("KuaiShou_IsDebug", false);
            mUCAppID = object.optString("UC_AppId");
            mUCAppName = object.optString("UC_AppName");
            mBaiDuAppID = object.optString("BaiDu_AppId");
            mBaiDuSecretKey = object.optString("BaiDu_SecretKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTouTiao(Context context) {
        try {
            String channelId = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" : mNewAdPkgMark;
            LogUtil.log("TouTiao channel: " + channelId);
            if (TextUtils.isEmpty(mTouTiaoAppID) || TextUtils.isEmpty(mTouTiaoAppName)) {
                LogUtil.log("TouTiao init failed, the app_id or app_name is empty");
                mTouTiaoInited = false;
                return;
            }
            // The (Activity) cast below needs an Activity context. An Application context throws
            // ClassCastException, which the catch absorbs, so TouTiao stays uninitialized.
            InitConfig config = new InitConfig(mTouTiaoAppID, channelId);
            config.setUriConfig(0);
            config.setAppName(mTouTiaoAppName);
            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setAutoStart(true);
            AppLog.init(context, config, (Activity) context);
            mTouTiaoInited = true;
            mThirdAdMark = AD_MARK_TT;
            LogUtil.log("TouTiao init success");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("TouTiao init failed");
        }
    }

    private void initUc(Application application) {
        try {
            String channelId = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" : mNewAdPkgMark;
            LogUtil.log("UC channel: " + channelId);
            if (TextUtils.isEmpty(mUCAppID) || TextUtils.isEmpty(mUCAppName)) {
                LogUtil.log("UC init failed, the app_id or app_name is empty");
                mUCInited = false;
                return;
            }
            GismConfig config = GismConfig.newBuilder(application)
                    .appID(mUCAppID)
                    .appName(mUCAppName)
                    .appChannel(channelId)
                    .build();
            GismSDK.init(config);
            mUCInited = true;
            mThirdAdMark = AD_MARK_UC;
            LogUtil.log("UC init success");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("UC init failed");
        }
    }

    /**
     * Not wrapped in try/catch, so an exception here leaves onActivityInit before any launch event
     * is sent. Every call creates a new IWXAPI and replaces the previous one.
     */
    private void initWechat(Context context) {
        if (TextUtils.isEmpty(AppConfig.wxAppId)) {
            LogUtil.log("Wechat init failed, the app_id is empty");
            return;
        }
        mWXApi = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, false);
        mWXApi.registerApp(AppConfig.wxAppId);
        LogUtil.log("Wechat init success");
    }

    public String getThirdAdMark() {
        return mThirdAdMark;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * KuaiShou and TouTiao must be initialized before the launch events below. The GDT, UC and
     * Baidu flags come from onAppInit, so if onAppInit was skipped, their launch events are
     * skipped too.
     */
    public void onActivityInit(Context context) {
        initKuaiShou(context);
        initTouTiao(context);
        initWechat(context);
        try {
            // gdt
            if (mGDTInited) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("length_of_stay", 1);
                GDTAction.logAction("START_APP", jsonObject);
            }
            // uc
            if (mUCInited) {
                GismSDK.onLaunchApp();
            }
            if (mBaiDuInited) {
                // Writes false before the permission call, so the next process start reads false
                // and initBaiDu enables clipboard reading.
                SpUtils.putBoolean(context, Constant.PRE_FILE_BAIDU, Constant.BAIDU_FIRST_OPEN, false);
                baiDuRequestPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters must load first, because every init method reads the fields that
     * initThirdAdParams fills.
     */
    public void onAppInit(Application application) {
        initThirdAdParams(application);
        initGDT(application);
        initUc(application);
        initBaiDu(application);
    }

    public void onCreateOrder(Context context) {
    }

    /**
     * Only UC receives an exit event; the other SDKs have no teardown here.
     */
    public void onDestroy(Activity activity) {
        if (mUCInited) {
            GismSDK.onExitApp();
        }
    }

    /**
     * Mirrors onResume: each SDK that is initialized gets the pause matching its resume.
     */
    public void onPause(Activity activity) {
        if (mKuaiShouInited) {
            TurboAgent.onPagePause(activity);
            LogUtil.log("KuaiShou onPagePause success");
        }
        if (mTouTiaoInited) {
            AppLog.onPause(activity);
            LogUtil.log("TouTiao onPause success");
        }
    }

    /**
     * param is dereferenced before the try, so a null param throws to the caller. The order money
     * is parsed separately for each SDK. A non-numeric amount throws inside the try and skips
     * every SDK after the one that failed. For "6.5": TouTiao gets 6, GDT gets 650, KuaiShou gets
     * 6.5, UC gets 6.5f and Baidu gets 650.0.
     */
    public void onPaySuc(Context context, ThirdParam param) {
        LogUtil.log("on pay success param:[" + param.toString() + "]");
        try {
            if (mTouTiaoInited) {
                // Reports a purchase with content type "gold", quantity 1, currency "¥", success
                // true and the amount truncated to a whole number.
                GameReportHelper.onEventPurchase("gold",
                        param.getOrderName(),
                        param.getTradeNo(),
                        1,
                        param.getPayPlatform(),
                        "¥",
                        true,
                        (int) Float.parseFloat(param.getOrderMoney()));
                LogUtil.log("TouTiao upload on pay success");
            }
            if (mGDTInited) {
                JSONObject jsonObject = new JSONObject();
                // Converts the amount to whole hundredths, truncating any fraction left after
                // multiplying.
                jsonObject.put("value", (int) (Float.parseFloat(param.getOrderMoney()) * 100));
                GDTAction.logAction("PURCHASE", jsonObject);
                LogUtil.log("GDT upload on pay success");
            }
            if (mKuaiShouInited) {
                double money = Double.parseDouble(param.getOrderMoney());
                TurboAgent.onPay(money);
                LogUtil.log("Kuaishou upload on pay success" + money);
            }
            if (mUCInited) {
                float money = Float.parseFloat(param.getOrderMoney());
                GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(money).build());
                LogUtil.log("UC  upload on pay success" + money);
            }
            if (mBaiDuInited) {
                float money = Float.parseFloat(param.getOrderMoney());
                JSONObject jsonObject = new JSONObject();
                // Unlike GDT, this amount is multiplied by 100 but stays a float and is not
                // truncated.
                jsonObject.put("purchase_money", money * 100);
                BaiduAction.logAction("PURCHASE", jsonObject);
                LogUtil.log("baidu  upload on pay success" + money);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * param must be non-null, because toString runs outside the try. Any SDK call that throws
     * skips the SDKs after it.
     */
    public void onRegister(Context context, ThirdParam param) {
        LogUtil.log("on register param:[" + param.toString() + "]");
        try {
            if (mTouTiaoInited) {
                GameReportHelper.onEventRegister(param.getType(), true);
                LogUtil.log("TouTiao upload on register");
            }
            if (mGDTInited) {
                JSONObject jsonObject = new JSONObject();
                String userName = param.getUsername();
                // A null or empty username is passed unhashed. Android's JSONObject.put with null
                // removes the key, so userId is left out; an empty string is sent as is.
                jsonObject.put("userId", TextUtils.isEmpty(userName) ? userName : HashUtils.hash(userName));
                GDTAction.logAction("REGISTER", jsonObject);
                LogUtil.log("GDT upload on register");
            }
            if (mKuaiShouInited) {
                TurboAgent.onRegister();
                LogUtil.log("KuaiShou upload on register");
            }
            if (mUCInited) {
                // The registration type comes from param.getType, the same value that TouTiao
                // receives.
                GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType(param.getType()).build());
                LogUtil.log("UC upload on register");
            }
            if (mBaiDuInited) {
                BaiduAction.logAction("REGISTER");
                LogUtil.log("BaiDu upload on register");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only KuaiShou and TouTiao track page resume; both must be initialized through onActivityInit
     * first.
     */
    public void onResume(Activity activity) {
        if (mKuaiShouInited) {
            TurboAgent.onPageResume(activity);
            LogUtil.log("KuaiShou onPageResume success");
        }
        if (mTouTiaoInited) {
            AppLog.onResume(activity);
            LogUtil.log("TouTiao onResume success");
        }
    }

    public void reportLogin(Context context, ThirdParam param) {
    }

    public void reportRoleLevel(Context context, ThirdParam param) {

    }

    private static class InstanceHolder {
        private static final ThirdOperation INSTANCE = new ThirdOperation();
    }

    /**
     * The private constructor keeps getInstance as the only way to obtain the instance.
     */
    private ThirdOperation() {
    }
}
