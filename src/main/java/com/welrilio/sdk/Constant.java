/*
 * Collects the SDK's shared constants in one interface: preference file names and keys, result
 * codes with matching user-facing messages, server and help-page endpoints, web page type codes,
 * minor-protection tip texts and WeChat OAuth endpoints. Interface fields are implicitly public
 * static final, so every value here is a compile-time constant that callers can reference directly
 * or inherit by implementing the interface.
 */
package com.welrilio.sdk;

public interface Constant {

    String PLATFORM_VXINYOU = "welrilio";
    String PLATFORM_WEIXIN = "weixin";


    /**
     * Preference file names and the keys below are identifiers for data already saved on devices.
     * Changing one of these values leaves earlier saved data behind, unreachable under the new
     * name.
     */
    String PRE_FILE_CHECK_VER = "P_F_C_V";
    //设备信息
    String PRE_FILE_DEVICE_INFO = "P_F_D_I";
    //用户数据
    String PRE_FILE_USER = "P_F_U";
    //自动登录
    String PRE_FILE_ONE_KEY = "P_F_O_K";
    String PRE_FILE_ONE_KEY_ACCOUNT = "P_F_ONE_KEY_ACCOUNT";
    String PRE_FILE_PERMISSION = "P_F_PERMISSION";
    //广告配置
    String PRE_FILE_AD_CONFIG = "P_F_AD_C";
    //百度
    String PRE_FILE_BAIDU = "P_F_BAIDU";

    //用户数据key
    String KEY_IS_LOGINED = "kil";
    String KEY_HAS_UPLOAD = "khu";
    String KEY_EVERY_DAY = "ked";
    String KEY_ONLY_FIRST = "kof";
    String KEY_HAS_ACTIVE = "kha";
    //自动登录
    String KEY_HAS_ONE_KEY = "khok";
    String KEY_ONE_KEY_ACCOUNT = "koka";

    String PERMISSION_FIRST_OPEN = "permission_first_open";
    /**
     * ThirdOperation stores this key in PRE_FILE_BAIDU. It reads the key with a default of true
     * before Baidu init, and writes false once an activity initializes while Baidu is active.
     */
    String BAIDU_FIRST_OPEN = "baidu_first_open";

    /**
     * Each numeric code shares a name suffix with a MSG_ string below, for example CODE_PAY_FAILED
     * 2002 and MSG_PAY_FAILED.
     */
    int CODE_LOGIN_SUCCESS = 102;
    int CODE_REGISTER_SUCCESS = 104;
    int CODE_WEIXIN_LOGIN_SUCCESS = 350;
    int CODE_PAY_SUCCESS = 2000;
    int CODE_PAY_ON_PROCESS = 2001;
    int CODE_PAY_FAILED = 2002;

    String MSG_LOGIN_SUCCESS = "登录成功";
    String MSG_REGISTER_SUCCESS = "注册成功";
    String MSG_WEIXIN_LOGIN_SUCCESS = "微信登录成功";
    String MSG_PAY_SUCCESS = "支付成功";
    String MSG_PAY_ON_PROCESS = "支付处理中";
    String MSG_PAY_FAILED = "支付失败";


    //config
    String URL_LOGIN_CONFIG = "https://api.sdk-service.example/user/api/sdk_config";
    String URL_PAY_CONFIG = "https://api.sdk-service.example/pay/api/sdk_config";
    //login
    String URL_LOGING_VERIFICATION_CODE = "https://api.sdk-service.example/user/api/sms";
    String URL_VISITOR_LOGIN = "https://api.sdk-service.example/user/api/guest";
    String URL_REGISTER = "https://api.sdk-service.example/user/api/reg";
    String URL_LOGIN = "https://api.sdk-service.example/user/api/login";
    String URL_SMS_LOGIN = "https://api.sdk-service.example/user/api/mobile_auto_reg_login";
    String URL_GAME_LOGIN = "https://api.sdk-service.example/user/api/game_login";
    String URL_LOGIN_VERIFY = "https://api.sdk-service.example/user/api/info";
    String URL_LOGOUT = "https://api.sdk-service.example/user/api/logout";
    //upload
    String URL_UPLOAD_DEVICE = "https://api.sdk-service.example/user/device/android";
    String URL_UPLOAD_USER_USED_TIME = "https://api.sdk-service.example/user/api/upload_user_used_time";
    //register
    String URL_CHECK_REAL_NAME = "https://api.sdk-service.example/user/api/check_real";
    String URL_BIND_ID_CARD = "https://api.sdk-service.example/user/api/bind_id_card";
    //other
    String URL_CREATE_ORDER = "https://api.sdk-service.example/pay/api/order";
    String URL_CHECK_TOKEN = "https://api.sdk-service.example/user/api/check_token";
    String URL_QUERY_ORDER = "https://api.sdk-service.example/pay/api/pay_status";
    // update
    String URL_CHECK_VERSION = "https://api.sdk-service.example/user/api/update_check";
    /**
     * URL_WEB_HELPER and URL_HELP_CUSTOM_SERVICE hold the same value, so editing only one makes
     * them differ.
     */
    String URL_WEB_HELPER = "https://center.sdk-service.example/Helper/service/game_id";

    String URL_HELP_USERCENTER = "https://center.sdk-service.example/login/mobile_index";
    //login
    String URL_HELP_FINDPASS = "https://center.sdk-service.example/service/pwd_wap";
    String URL_HELP_CUSTOM_SERVICE = "https://center.sdk-service.example/Helper/service/game_id";
    String URL_WEB_RED_ENVELOPE = "https://center.sdk-service.example/Login/sdk_hb";

    String URL_USER_PRIVACY = "https://center.sdk-service.example/privacy_policy.html";
    String URL_USER_PROTOCOL = "https://center.sdk-service.example/legal_m.html";

    /**
     * The W_TYPE_ values are the distinct integers 1 through 6. A new type needs an unused number
     * so the types stay distinguishable.
     */
    int W_TYPE_FINDPASS = 1;
    int W_TYPE_USERCENTER = 2;
    /**
     * 礼包兑
     */
    int W_TYPE_GIFT = 3;

    int W_TYPE_BBS = 4;
    int W_TYPE_CUSTOMER_SERVICE = 5;
    // 红包
    int W_TYPE_RED_ENVELOPE = 6;


    /**
     * RN_TIP_1 to RN_TIP_3 have no format slots and are shown as written. The \n separates the
     * heading from the body.
     */
    String RN_TIP_1 = "对不起，未实名登记用户不能进入游戏";
    String RN_TIP_2 = "温馨提示：\n您还未成年，今日游戏时长已达上限，请注意休息，明天再来";
    String RN_TIP_3 = "温馨提示：\n您还未成年，今日游戏时长已达上限，10秒后游戏将自动关闭";
    /**
     * This is a format string with two %d slots: minutes played today, then minutes remaining. For
     * example, String.format(RN_TIP_4, 80, 10) fills 80 and 10. Both arguments must be integral,
     * because a float argument makes String.format throw IllegalFormatConversionException.
     */
    String RN_TIP_4 = "温馨提示：\n您还未成年，今日已玩游戏时长  %d 分钟，今日剩余游戏时长  %d 分钟";


    //微信
    String URL_WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    String URL_WX_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token";


}
