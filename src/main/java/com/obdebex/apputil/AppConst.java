/*
 * Holds app-wide constants: remote endpoints, request form field names, error code strings, local
 * storage file and key names, and request codes. Each enum pairs a symbolic name with the string
 * sent to or read from the server, which is exposed through `getId`. Callers compare the codes as
 * strings, so the exact text of each value matters.
 */
package com.obdebex.apputil;

public class AppConst {
    /*请求连接静态变量*/
    public final static String KTabUrl_Home = "http://m.shop-service.example//main.do";
    public final static String kTabUrl_Custom = "http://m.shop-service.example//custom.do";
    public final static String kTabUrl_Performance = "http://m.shop-service.example//performance.do";

    /**
     * Names of the URL parameters carrying the login name, the password and the time.
     */
    public enum urlToken {
        loginname("loginname"),
        password("password"),
        time("time")
        ;
        private final String id;
        urlToken(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };


    /**
     * Error codes arrive as strings and are compared as strings; `"0"` marks a reply without
     * error.
     */
    public final static String kRemoteErrorForInvalidSession = "-1";  //会话失效
    public final static String kRemoteErrorForHasError = "-2"; //请求出错
    public final static String kRemoteErrorForHasBind= "-6011"; //已绑定
    public final static String kRemoteErrorForNoError = "0";

    /**
     * Key for the login mode value.
     */
    public final static String kLoginMode = "mode";

    public final static String kOperationMode = "OperationMode";
    public final static String kIntentPassUrl = "passurl";
    public final static String kAppID  = "appid";
    public final static String kAppseq  = "appseq";
    public final static String kApptype = "apptype";
    public final static String kApptype_android = "0";
    public final static String kAppversion  = "appversion";
    public final static String kPhonecode = "phonecode";
    public final static String kUsercode = "usercode";
    public final static String kUrlSN = "appsn";
    public final static String kUrlToken = "utoken";
    public final static String kIntentParam_Action = "action";
    public final static String kAppfirst= "first";

    /**
     * Identifiers for the current screen: the login step or the SMS step.
     */
    public final static int CurrentView_Login= 1;
    public final static int CurrentView_Sms= 2;

    /**
     * Single service endpoint; each request posts a token, a command code from `RemoteCommands`
     * and a data map under the field names below.
     */
    public final static String kRemoteService = "http://m.shop-service.example//shoppassService.do";
    public final static String kRemoteFormToken = "token";
    public final static String kRemoteFormCommand = "command";
    public final static String kRemoteFormData = "datamap";
    public final static String kRemoteFileData = "fileinfo";
    /**
     * This static is not final, so any code may reassign it at run time.
     */
    public static String Loseday="";

    /**
     * Stays null until some code assigns an array.
     */
    public static String[] topStudys;


    /* APP本地存储常量*/
    public final static String kLogonContextFileName = "logonContext";
    /**
     * File names for local storage; the keys below are read and written inside those files.
     */
    public final static String kBossGuideContextFileName = "bossGuide";
    public final static String kLunarContextFileName ="lunar";

    public final static String kLunarContextForDateList ="date";
    public final static String kLunarContextForYear ="year";
    public final static String kBossGuideContextForHadFirst="hadBossFirst";
    public final static String kLogonContextForIsPush= "isPush";
    public final static String kLogonContextForAppKey = "appprivatekey";
    public final static String kLogonContextForAppSerialNumber = "appserialnumber";
    public final static String kLogonContextForHasLogon = "hasLogon";
    public final static String kLogonContextForUserInfo ="userInfo";
    public final static String kLogonContextForVerson= "verson";
    public final static String kLogonContextForSessionId="sessionId";
    public final static String kLogonContextForIsTry = "isTry";

    public final static String kTryContextFileName = "tryContext";
    /**
     * Key in the trial file recording whether the trial has already been used.
     */
    public final static String kTryContextForHadTry = "hadTry";

    /**
     * File name under which the channel id is kept.
     */
    public final static String kChannelIDFileName = "channelId";

    /*登录状态*/
    public enum HasLogonStatus {
        /**
         * Login state is stored as the strings `"YES"` and `"NO"` under the `hasLogon` key.
         */
        YES("YES"),
        NO("NO");
        private final String id;
        HasLogonStatus(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };

    /*返回类型*/
    public enum ResponseType {
    /**
     * Response kinds are coded `"0"` to `"3"`; the mixed kind carries both an error and an object.
     */
    object("0"),   //返回正确对象信息
    message("1"),   //返回固定信息
    error("2"),      //返回错误信息
        mix("3");      //返回错误及对象
    private final String id;
        ResponseType(final String passID) {
        this.id = passID;
    }
        public String getId() {
        return id;
    }
};
    /*表单提交命令*/
    public enum RemoteCommands {
        /**
         * Command codes are sent as strings in the command field; they are not contiguous, as
         * `ChangePassword` uses `"135"`.
         */
        APPLOGINBINDCHECK("100"),
        APPBIND("101"),
        KEYSMS("102"),
        LOGON("103"),
        LOGOUT("104"),
        REBINDAPP("105"),
        DISBINDAPP("106"),
        ChangePassword("135");
        private final String id;
        RemoteCommands(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };
    public enum RemoteDataMapKeys {
        /**
         * Keys used to read the entries of a server response's data map.
         */
        LogonContext("logonContext"),
        ErrMsg("errorMsg"),
        ErrCode("errCode"),
        Message("msg"),
        OldAppSn("existappsn"),
        ResponseType("responseType");
        private final String id;
        RemoteDataMapKeys(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };
    /* 广告配置常量 */
    public final static String kADContextFileName ="adContext";
    /**
     * Key in the ad file holding the ad id.
     */
    public final static String kADContextForID ="adID";


    /*首页菜单*/
    public final static String kMenuForWorkName="menuForWork";
    /**
     * Names under which the home screen menus are stored.
     */
    public final static String kMenuForCheckName="menuForCheck";
    public final static String kMenuForAssistName="menuForAssist";



    /*用户类型*/
    public enum UserType {
        /**
         * Role codes that map each user type to its server-side string.
         */
        Master("S1204"),
        Manager("S1205"),
        Consultant("S1206"),
        Beautician("S1207"),
        Amaldar("S1215"),
        Finance("S1213"),
        Reception("S1209");

        private final String id;
        UserType(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };

    /*客户等级*/
    public enum CustomLevel {
        /**
         * Customer levels run from `CLV02` to `CLV05`, in the order declared here.
         */
        Normal("CLV02"),
        Silver("CLV03"),
        Golden("CLV04"),
        Diamond("CLV05");
        private final String id;
        CustomLevel(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };

    /*是否yes,no*/
    public enum booleanString {
        /**
         * Yes/no flags are exchanged as `"Y"` and `"N"`.
         */
        Yes("Y"),
        No("N");
        private final String id;
        booleanString(final String passID) {
            this.id = passID;
        }
        public String getId() {
            return id;
        }
    };

    // 相机请求权限值
    public static final int REQ_PERM_CAMERA = 11003;
    // 二维码请求值
    public static final int REQ_QR_CODE = 11002;
    // 二维码扫描结果
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";


}
