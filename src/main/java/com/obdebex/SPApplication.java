/*
 * Process-wide holder of the login session. Static fields share screen-to-screen data, while the
 * token, the user info JSON and its parsed UserInfoVO, and the login state live on the one
 * Application instance. saveLogin fills the session from a server reply and persists it through
 * getLogonContext, and clearContext empties both memory and the logonContext preferences.
 */
package com.obdebex;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.DataModel;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.vo.bill.GoodsListDetail;
import com.obdebex.vo.price.PriceInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存登录上下文（令牌、用户信息、登录状态）和页面间共享的数据
 */
public class SPApplication extends Application {

	/** 采购/盘点选中的产品 */
	public static List<PriceInfoVO> priceInfoVOs = new ArrayList<PriceInfoVO>();
	/** 院装领用选中的产品 */
	public static List<GoodsListDetail> mList = new ArrayList<GoodsListDetail>();
	/** 目标查询的日期 */
	public static String sendtime;
	/** 微信分享成功 */
	public static boolean isSuccess;

	private String token;
	/**
	 * Starts as an empty object, and setUserInfo never stores null, so getPassword and getOrgType
	 * can call optString without a null check.
	 */
	private JSONObject userInfo = new JSONObject();
	/**
	 * Kept in step with userInfo by setUserInfo; the type, name and level getters read this parsed
	 * copy, while getPassword and getOrgType read the raw JSON.
	 */
	private UserInfoVO userVO = new UserInfoVO();
	private String hasLogon;
	private String isTry;
	private String appKey;
	private String appSerialNumber;
	private int isinit;

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public JSONObject getUserInfo() {
		return userInfo;
	}

	/**
	 * 登录返回的userInfo，同时解析为UserInfoVO
	 */
	public void setUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo == null ? new JSONObject() : userInfo;
		// Gson maps the JSON text onto UserInfoVO; an empty object gives a VO with default fields,
		// and the null check covers a null parse result.
		UserInfoVO vo = new Gson().fromJson(this.userInfo.toString(), UserInfoVO.class);
		this.userVO = vo == null ? new UserInfoVO() : vo;
	}

	public UserInfoVO getUserVO() {
		return userVO;
	}

	/** 员工类型，见AppConst.UserType */
	public String getUserType() {
		return userVO.type;
	}

	public String getLoginName() {
		return userVO.loginname;
	}

	public String getPassword() {
		return userInfo.optString(DataModel.UserInfoModel.Password.getId());
	}

	public String getOrgLevel() {
		return userVO.level;
	}

	public String getOrgType() {
		return userInfo.optString("orgtype", null);
	}

	public String getShowCustomPhone() {
		return userVO.showCustomPhone;
	}

	public String getIstoker() {
		return userVO.istoker;
	}

	public int getLicenseDay() {
		return userVO.licenseday;
	}

	public String getHasLogon() {
		return hasLogon;
	}

	public void setHasLogon(String hasLogon) {
		this.hasLogon = hasLogon;
	}

	public String getIsTry() {
		return isTry;
	}

	public void setIsTry(String isTry) {
		this.isTry = isTry;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSerialNumber() {
		return appSerialNumber;
	}

	public void setAppSerialNumber(String appSerialNumber) {
		this.appSerialNumber = appSerialNumber;
	}

	public int getIsinit() {
		return isinit;
	}

	public void setIsinit(int isinit) {
		this.isinit = isinit;
	}

	/**
	 * 登录上下文，键与AppHelper.saveLogonContext读取的一致
	 */
	public JSONObject getLogonContext() {
		JSONObject obj = new JSONObject();
		try {
			// Nulls are written as empty strings because JSONObject.put with a null value removes
			// the key instead of storing it.
			obj.put("token", token == null ? "" : token);
			// userInfo is stored as JSON text, which SplashActivity parses back with new
			// JSONObject.
			obj.put("userInfo", userInfo.toString());
			obj.put("hasLogon", hasLogon == null ? "" : hasLogon);
			obj.put("isTry", isTry == null ? "" : isTry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 保存登录（注册、试用登录）返回的令牌和用户信息，并写入配置中的登录上下文
	 */
	public void saveLogin(String result, String isTry) throws JSONException {
		JSONObject obj = new JSONObject(result);
		// userInfo arrives as a string field that holds JSON, hence the second parse. A missing
		// key throws JSONException, and because userInfo is set first, a missing token leaves the
		// new user info in place next to the old token.
		setUserInfo(new JSONObject(obj.getString("userInfo")));
		setToken(obj.getString("token"));
		setIsTry(isTry);
		setHasLogon(AppConst.HasLogonStatus.YES.getId());
		AppHelper.saveLogonContext(getLogonContext(), getSharedPreferences("logonContext", MODE_PRIVATE), this);
	}

	/**
	 * 退出登录：清除内存和配置中的登录上下文
	 */
	public void clearContext() {
		token = null;
		setUserInfo(null);
		// hasLogon becomes the NO id rather than null, unlike token and isTry.
		hasLogon = AppConst.HasLogonStatus.NO.getId();
		isTry = null;
		SharedPreferences.Editor editor = getSharedPreferences("logonContext", MODE_PRIVATE).edit();
		editor.clear();
		// clear removes every key in logonContext, and commit writes synchronously, so the cleared
		// state is stored when this returns.
		editor.commit();
	}
}
