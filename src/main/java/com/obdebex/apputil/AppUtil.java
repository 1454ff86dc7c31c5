/*
 * Answers role, tier and flag questions from the login state held on the application object that
 * AppContext.getContext() returns, builds the request token header, and forms image URLs by string
 * concatenation. makeTokenHead pairs the app serial number with a token from AppHelper.makeUToken,
 * whose plaintext includes the current time. The user-type checks call equals on the stored type
 * and compare it with AppConst.UserType ids, so that value must be non-null before they run, while
 * isShowPhone, isToker and isCompany accept a null value. The version helpers query the package
 * manager for this app's own package.
 */
package com.obdebex.apputil;

import android.content.pm.PackageManager;

import com.obdebex.SPApplication;
import com.obdebex.apputil.toast.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共方法
 */
public class AppUtil {

	/**
	 * 获取公共消息头
	 * 
	 * @return
	 */
	public static Map<String, String> makeTokenHead() throws Exception {
		// Header names are "appsn" and "utoken"; any exception from makeUToken propagates to the
		// caller.
		Map<String, String> tokenHead = new HashMap<String, String>();
		SPApplication appContext = AppContext.getContext();
		tokenHead.put("appsn",
				appContext.getAppSerialNumber());
		tokenHead.put("utoken",
				AppHelper.makeUToken(appContext.getAppKey(),
						appContext.getLoginName(), appContext.getPassword()));

		return tokenHead;
	}
	
	
	/**
	 * 是否初始化
	 */
	public static void setIsInit(int isinit) {
		SPApplication appContext = AppContext.getContext();
		appContext.setIsinit(isinit);
	}
	
	/**
	 * 是否初始化
	 * @return
	 */
	public static boolean isInit() {
		SPApplication appContext = AppContext.getContext();
		// Only the value 1 counts as initialised; 0 or 2 give false.
		return appContext.getIsinit() == 1 ? true : false;
	}

	/**
	 * 是否是美容师
	 * @return
	 */
	public static boolean isBeauty(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		// A null stored user type throws NullPointerException here, as in the other role checks.
		if(usertype.equals(AppConst.UserType.Beautician.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是顾问
	 * @return
	 */
	public static boolean isConsultant(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		if(usertype.equals(AppConst.UserType.Consultant.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是前台
	 * @return
	 */
	public static boolean isReception(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		if(usertype.equals(AppConst.UserType.Reception.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是机构老板
	 * @return
	 */
	public static boolean isBoss(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		// Tests only the Master id; isMaster also accepts Finance and Amaldar, so a Master user is
		// true for both.
		if(usertype.equals(AppConst.UserType.Master.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是财务
	 * @return
	 */
	public static boolean isFinance(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		if(usertype.equals(AppConst.UserType.Finance.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是管理员
	 * @return
	 */
	public static boolean isMaster(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		if(usertype.equals(AppConst.UserType.Master.getId())
				|| usertype.equals(AppConst.UserType.Finance.getId())
				|| usertype.equals(AppConst.UserType.Amaldar.getId())){
			return true;
		}
		return false;
	}

	/**
	 * 是否是超级VIP
	 * @return
	 */
	public static boolean isVIP(){
		SPApplication appContext = AppContext.getContext();
		String orglevel = appContext.getOrgLevel();
		// Exact, case-sensitive comparison with "VIP03"; a null level throws.
		if(orglevel.equals("VIP03")){
			return true;
		}
		return false;
	}

	/**
	 * 是否是美容院长
	 * @return
	 */
	public static boolean isManager(){
		SPApplication appContext = AppContext.getContext();
		String usertype = appContext.getUserType();
		if(usertype.equals(AppConst.UserType.Manager.getId())){
			return true;
		}
		return false;
	}

	/***
	 * 判断是否隐藏顾客号码
	 * @return
	 */
	public static boolean isShowPhone(){
		SPApplication  appContext = AppContext.getContext();
		String showCustomPhone = appContext.getShowCustomPhone();
		// Returns true unless the flag is exactly "1", so a null or missing flag shows the phone.
		if(showCustomPhone == null || !showCustomPhone.equals("1")){
			return true;
		}
		return false;
	}

	/**
	 * 个体经营户
	 * @return
	 */
	public static boolean isToker(){
		SPApplication  appContext = AppContext.getContext();
		String isToker = appContext.getIstoker();
		// Only "1" counts; null gives false.
		if(isToker != null && isToker.equals("1")){
			return true;
		}

		return false;
	}

    /**
     * 是否是公司
     * @return
     */
    public static boolean isCompany () {
        SPApplication appContext = AppContext.getContext();
        String orgType = appContext.getOrgType();
        // A null org type gives false.
        if(orgType != null && orgType.equals("")){
            return true;
        }

        return false;
    }


	/**
	 * 获取有效期
	 * @return
	 */
	public static int getLicenseDay(){
		SPApplication appContext = AppContext.getContext();
		int liceseday = appContext.getLicenseDay();
		return liceseday;
	}

	/**
	 * 获取美容师id
	 * @return
	 */
	public static String getBeautyId(){
		try {
			SPApplication appContext = AppContext.getContext();
			// optString yields an empty string when the key is absent; other failures, such as
			// missing user info, are caught and also give an empty string.
			return appContext.getUserInfo().optString("beautid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


    /**
     * 获取storeId
     * @return
     */
    public static String getStoreId() {
        try {
            SPApplication appContext = AppContext.getContext();
            // Same fallback as getBeautyId, reading the "storeid" key.
            return appContext.getUserInfo().optString("storeid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * 获取美容师头像URL
	 * @param beautyId
	 * @return
	 */
	public static String getBeautyHeadImgUrl(String beautyId){
		// beautyId is inserted unescaped before an "_s.jpg" suffix, so id 42 ends in "42_s.jpg".
		return "http://img.photohost.example/ZM/BEAUTY_LOGO/" + beautyId + "_s.jpg";
	}


	/**
	 * 获取顾客头像url
	 * @param customId
	 * @param headImgUrl
	 * @return
	 */
	public static String getCustomHeadImgUrl(String customId, String headImgUrl){

		// A non-empty headImgUrl is returned as given; otherwise the URL is built from customId.
		if(headImgUrl != null && !headImgUrl.equals("")){
			return headImgUrl;
		}

		return "http://img.photohost.example/ZM/CUSTOMLOGO/" + customId + "_s.jpg";
	}

	/**
	 * 获取统计图标
	 * @param imageName
	 * @return
	 */
	public static String getStatsImgUrl(String imageName){
		// imageName is inserted unescaped with ".png" appended.
		return "http://m.statshost.example/Skin/Default/Images/stats/" + imageName + ".png";
	}

    /**
     * 获取今日业绩+分享图片后缀
     * @param imageName
     * @return
     */
    public static String getTodayPerformanceImgUrl(String imageName){
        return "http://m.statshost.example/Skin/Default/Images/stats/performanceboard_" + imageName + ".png";
    }
    
    /**
     * 获取应用的版本编码
     * @return
     */
    public static int getAppVersionCode(){
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            String pckName = AppContext.getContext().getPackageName();
            versionCode =  AppContext.getContext().getPackageManager().getPackageInfo(pckName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * 获取应用的版本名称
     * @return
     */
    public static String getAppVersionName(){
    	// Stays an empty string when the package lookup fails.
    	String versionName = "";
        try {
            String pckName = AppContext.getContext().getPackageName();
            versionName =  AppContext.getContext().getPackageManager().getPackageInfo(pckName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
