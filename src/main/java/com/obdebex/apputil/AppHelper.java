/*
 * Static helpers for an Android client: Base64 and hex conversion, a two-stage digest of login
 * passwords, DES-based token and data encryption that delegates to DES, SharedPreferences storage
 * of login and user fields, server error dialogs, and small string, number, date and JSON
 * conversions. makeUToken puts login name, password and the current time into a JSON object,
 * encrypts its text with DES.encryptDES under appKey plus "00", and returns upper-case hex;
 * decryptData reverses encyptData through DES.hex2byte and DES.decryptDES with the same key.
 * saveLogonContext writes the preference keys that getLogonContextFromShare reads back, so the two
 * must keep identical key strings. The only static state is the read-only hexDigits table.
 */
package com.obdebex.apputil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class AppHelper {

	/**
	 * Lookup table indexed by a 4-bit value from byteToHexString, so it must keep exactly sixteen
	 * entries.
	 */
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "", "", "", "", "", "" };

	/**
	 * base64编码
	 * 
	 * @param sourceStr
	 * @return
	 */
	public static String base64Encode(String sourceStr) {
		// A null input yields an empty string rather than null; the bytes come from the platform
		// default charset, and NO_WRAP keeps the output on one line.
		String encodeStr = "";
		if (sourceStr != null) {
			byte[] temp = sourceStr.getBytes();
			encodeStr = Base64.encodeToString(temp, Base64.NO_WRAP);
		}
		return encodeStr;
	}

	/**
	 * base64解码
	 * 
	 * @param encodeString
	 * @return
	 */
	public static String base64Decode(String encodeString) {
		String sourceStr = null;
		// Base64.DEFAULT accepts input containing line breaks; malformed input throws
		// IllegalArgumentException, which is caught so the method returns null, as it does for a
		// null argument.
		if (encodeString != null) {
			try {
				return new String(Base64.decode(encodeString, Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("AppHelper", "");
			}
		}
		return sourceStr;
	}

	/**
	 * 登陆密码加密
	 * 
	 * @param oldPassword
	 * @return
	 */
	public static String passwordEncode(String oldPassword) {
		String newPassword = null;
		// Any exception in this block is swallowed, so the returned value is whatever newPassword
		// last held, lowercased.
		try {
			newPassword = new String(oldPassword);
			MessageDigest md5 = MessageDigest.getInstance("");
			newPassword = byteArrayToHexString(md5
					.digest(newPassword.getBytes()));
			// The second digest runs over the lowercased hex text of the first digest, not over
			// the raw bytes, so the two stages must stay in this order.
			md5 = MessageDigest.getInstance("SHA-1");
			newPassword = byteArrayToHexString(md5.digest(newPassword
					.toLowerCase().getBytes()));
		} catch (Exception exp) {
		}
		return newPassword.toLowerCase();
	}

	private static String byteArrayToHexString(byte[] b) {

		// Each byte becomes two characters via byteToHexString, in input order, so n bytes give 2n
		// characters.
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		int n = b;
		// Java bytes are signed; adding 256 maps -128..-1 to 128..255, so -1 becomes 255.
		if (n < 0) {
			n += 256;
		}
		// Splits the value into high and low nibbles: 37 gives d1 = 2 and d2 = 5, producing "25".
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * 生成utoken
	 * 
	 * @param appKey
	 * @param loginName
	 * @param oldPassword
	 * @return
	 * @throws Exception
	 */
	public static String makeUToken(String appKey, String loginName,
			String oldPassword) throws Exception {
		// Hashtable rejects null values, so a null loginName or password throws
		// NullPointerException here.
		Hashtable<String, String> utoken = new Hashtable<String, String>();
		utoken.put(AppConst.urlToken.loginname.getId(), loginName);
		utoken.put(AppConst.urlToken.password.getId(), oldPassword);
		// The current time in milliseconds goes into the plaintext, so tokens built in different
		// milliseconds differ even for the same credentials.
		long timeSp = System.currentTimeMillis();
		utoken.put(AppConst.urlToken.time.getId(), "" + timeSp);
		JSONObject jObject = new JSONObject(utoken);

		String str = jObject.toString();
		String key = appKey + "00";
		// JSON text is DES/CBC encrypted and then turned into upper-case hex, two characters per
		// ciphertext byte.
		String token = DES.byte2hex(DES.encryptDES(str, key));
		return token;
	}

	/**
	 * 加密
	 * 
	 * @param str
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String encyptData(String str, String key) throws Exception {
		// A null key returns an empty string without encrypting; failures inside DES propagate to
		// the caller.
		if (key != null) {
			return DES.byte2hex(DES.encryptDES(str, key));
		}
		return "";
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decryptData(String data, String key) throws Exception {
		if (key != null) {
			// data must be hex text of even length, or hex2byte throws IllegalArgumentException; a
			// null data throws NullPointerException.
			return new String(DES.decryptDES(DES.hex2byte(data.getBytes()), key));
		}
		return "";
	}

	/**
	 * 是否有boss功能的引导
	 */
	public static void saveHadBossGuide(Context context, boolean hadBossGuide) {
		// Uses the private "bossGuide" preference file; getHadBossGuide reads the same file and
		// key, and commit writes synchronously.
		SharedPreferences bossGuide = context.getSharedPreferences("bossGuide",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = bossGuide.edit();
		editor.putBoolean("hadBossFirst", hadBossGuide);
		editor.commit();
	}

	/**
	 * 是否有boss功能的引导
	 * 
	 * @return
	 */
	public static boolean getHadBossGuide(Context context) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"bossGuide", Context.MODE_PRIVATE);
		if (sPreferences == null) {
			return false;
		}
		// Returns false until saveHadBossGuide has stored a value.
		return sPreferences.getBoolean("hadBossFirst", false);
	}

	/**
	 * 保存登陆的上下文
	 * 
	 * @param obj
	 */
	public static void saveLogonContext(JSONObject obj,
			SharedPreferences sPreferences, Context context) {
		String tmp = "";
		// A null obj or sPreferences makes the call do nothing.
		if (obj != null && sPreferences != null) {
			try {
				SharedPreferences.Editor sPreferencesEditor = sPreferences
						.edit();
				// getString throws JSONException when a key is absent; the jump to the catch skips
				// commit, so either all values are saved or none are.
				tmp = obj.getString("userInfo");
				sPreferencesEditor.putString(
						"userInfo", tmp == null ? ""
								: tmp);

				tmp = obj.getString("hasLogon");
				sPreferencesEditor.putString(
						"hasLogon", tmp == null ? ""
								: tmp);

				tmp = obj.getString("isTry");
				sPreferencesEditor.putString(
						"isTry", tmp == null ? ""
								: tmp);

				tmp = obj.getString("token");
				sPreferencesEditor.putString(
						"token", tmp == null ? ""
								: tmp);

				{
                    // Stores this app's installed version name under "verson", the spelling
                    // getLogonContextFromShare also uses; a failed package lookup stores an empty
                    // string.
                    tmp = "";
                    try{
                        String pckName =   AppContext.getContext().getPackageName();
                        tmp =  AppContext.getContext().getPackageManager().getPackageInfo(pckName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    sPreferencesEditor.putString("verson", tmp ==null?"":tmp);
                }

				sPreferencesEditor.commit();
			} catch (JSONException jsone) {
				jsone.printStackTrace();
				// context is used only to show this error dialog.
				AlertDialog.Builder error = new AlertDialog.Builder(context);

				error.setTitle(R.string.alerttitle_error)
						.setMessage(R.string.error_jsonerror).create();
				error.show();
			}
		}
	}

	/**
	 * 保存登陆的上下文
	 *
	 * @param obj
	 */
	public static void saveUserForShare(JSONObject obj,
									   SharedPreferences sPreferences, Context context) {
		String tmp = "";
		// Same all-or-nothing pattern as saveLogonContext, over nine keys: six from DataModel plus
		// the two app key fields; one missing key aborts the whole save.
		if (obj != null && sPreferences != null) {
			try {
				SharedPreferences.Editor sPreferencesEditor = sPreferences
						.edit();
				tmp = obj.getString(DataModel.CommonModel.ObjId.getId());
				sPreferencesEditor.putString(
						DataModel.CommonModel.ObjId.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.UserInfoModel.LoginName.getId());
				sPreferencesEditor.putString(
						DataModel.UserInfoModel.LoginName.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.UserInfoModel.UserName.getId());
				sPreferencesEditor.putString(
						DataModel.UserInfoModel.UserName.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.UserInfoModel.UserType.getId());
				sPreferencesEditor.putString(
						DataModel.UserInfoModel.UserType.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.CommonModel.OrgId.getId());
				sPreferencesEditor.putString(
						DataModel.CommonModel.OrgId.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.CommonModel.StoreId.getId());
				sPreferencesEditor.putString(
						DataModel.CommonModel.StoreId.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString(DataModel.CommonModel.StoreName.getId());
				sPreferencesEditor.putString(
						DataModel.CommonModel.StoreName.getId(), tmp == null ? ""
								: tmp);

				tmp = obj.getString("appprivatekey");
				sPreferencesEditor.putString(
						"appprivatekey", tmp == null ? ""
								: tmp);

				tmp = obj.getString("appserialnumber");
				sPreferencesEditor.putString(
						"appserialnumber", tmp == null ? ""
								: tmp);

				sPreferencesEditor.commit();
			} catch (JSONException jsone) {
				jsone.printStackTrace();
				AlertDialog.Builder error = new AlertDialog.Builder(context);

				error.setTitle(R.string.alerttitle_error)
						.setMessage(R.string.error_jsonerror).create();
				error.show();
			}
		}
	}


	/**
	 * 从配置文件获取登录的上下文
	 * 
	 * @param sPreferences
	 * @return
	 */
	public static Map<String, String> getLogonContextFromShare(
			SharedPreferences sPreferences) {
		// Returns the five keys saveLogonContext writes, each defaulting to an empty string when
		// absent; a null sPreferences returns null, so callers must check.
		Map<String, String> logonContext = new Hashtable<String, String>();
		if (sPreferences != null) {
			Log.i("AppHelp getLogonContext", "this SharedPreference is not null!");
			logonContext
					.put("token", sPreferences.getString(
							"token", ""));
			logonContext.put("isTry", sPreferences
					.getString("isTry", ""));
			logonContext.put("hasLogon",
					sPreferences.getString("hasLogon", ""));
			logonContext.put("userInfo",
					sPreferences.getString("userInfo", ""));
			logonContext
					.put("verson", sPreferences.getString(
							"verson", ""));
			return logonContext;
		} else {
			System.out.println("AppHelp getLogonContext ,this SharedPreference is  null!");
			Log.i("AppHelp getLogonContext", "this SharedPreference is null!");
		}
		return null;
	}

	/**
	 * 解析返回的json，若有远程错误，则发送消息到提示，并返回错误号
	 * 
	 * @param jobj
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static String checkRemoteError(JSONObject jobj, Context context)
			throws JSONException {
		// "-2" is returned only when jobj is null, without a dialog.
		String errid = "-2";
		if (jobj != null) {
			// A missing error-code key throws JSONException to the caller.
			errid = jobj
					.getString(AppConst.RemoteDataMapKeys.ErrCode.getId());
			// An empty code means success: "0" is returned and no dialog is shown.
			if (errid == null || errid.equals("")) {
				errid = "0";
				return errid;
			} else {
				// For a non-empty code the message key must also exist; with code "5" and message
				// "timeout" a dialog shows "timeout" and "5" is returned.
				String message = jobj
						.getString(AppConst.RemoteDataMapKeys.ErrMsg
								.getId());

				// An empty message falls back to the generic unknown-error string resource.
				if (message == null || message.equals("")) {
					AlertDialog.Builder error = new AlertDialog.Builder(
							context);

					error.setTitle(R.string.alerttitle_error)
							.setMessage(R.string.error_unknowerror)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("", null).create();
					error.show();

				} else {

					AlertDialog.Builder error = new AlertDialog.Builder(
							context);

					error.setTitle(R.string.alerttitle_error)
							.setMessage(message)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("", null).create();
					error.show();
				}
			}

		}

		return errid;
	}

	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showMessage(Context context, int title, int message) {
		// title and message are string resource ids here; the overload below takes literal text.
		AlertDialog.Builder error = new AlertDialog.Builder(context);

		error.setTitle(title).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("", null).create();
		error.show();
	}

	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showMessage(Context context, String title, String message) {
		AlertDialog.Builder error = new AlertDialog.Builder(context);

		error.setTitle(title).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("", null).create();
		error.show();
	}

	/**
	 * The argument is the text being tested, not a pattern; matches() requires the whole text to
	 * match.
	 */
	public static boolean isInteger(String regex) {

		Pattern pattern = Pattern.compile("");
		Matcher matcher = pattern.matcher(regex);
		return matcher.matches();

	}

	public static boolean isNumeric(String str) {
		// matches() tests the whole string, so "12" and "12.5" pass while "-1" and ".5" fail,
		// since digits must lead and no sign is allowed; a null str throws.
		Pattern pattern = Pattern.compile("[0-9]+(.[0-9]+)?");
		return pattern.matcher(str).matches();
	}

    /**
	 * 日期格式化
	 * 
	 * @param timeMillisecond
	 *            毫秒数
	 * @return 返回时间字符串
	 */
	public static String formatDateTime(long timeMillisecond) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"");
		// Zero is treated as no time and yields an empty string; any other value is formatted in
		// the default time zone.
		if (0L == timeMillisecond) {
			return "";
		}
		return simpleDateFormat.format(new Date(timeMillisecond));
	}

	public static List<JSONObject> getListFromJsonArray(JSONArray array) {
		List<JSONObject> objList = null;
		// A null array yields null rather than an empty list.
		if (array != null) {
			objList = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {

				// Elements that are not JSON objects are skipped, so [{...}, 5, {...}] gives a
				// two-element list and list indices may differ from array indices.
				JSONObject tmp = array.optJSONObject(i);
				if (tmp != null) {
					objList.add(tmp);
				}

			}
		}
		return objList;
	}

	public static String[] split(String orgStr, String separator) {
		if (orgStr == null || separator == null) {
			return null;
		}
		ArrayList tmpList = new ArrayList();
		while (true) {
			// The separator is matched literally, not as a regex.
			int index = orgStr.indexOf(separator);
			if (index != -1) {
				tmpList.add(orgStr.substring(0, index));
				orgStr = orgStr.substring(index + separator.length());
			} else {
				break;
			}
		}
		// The remainder after the last separator is always added, so split("a,,b", ",") gives
		// ["a", "", "b"] and split("a,", ",") gives ["a", ""], keeping trailing empties unlike
		// String.split.
		tmpList.add(orgStr);
		return (String[]) (String[]) tmpList.toArray(new String[0]);
	}


	public static void main(String[] args) {
		System.out.print(base64Decode(""));
	}

	/**
	 * 格式化
	 * @param param
	 * @return
	 */
	public static String doubleToString(double param){
		// new BigDecimal(double) uses the exact binary value before half-up rounding to two
		// places, so 2.5 gives "2.50", 3.0 gives "3.00", and 1.005 gives "1.00" because its binary
		// value lies just below 1.005.
		String formatString = new BigDecimal(param).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		// Drops a ".00" fraction, so "3.00" becomes "3" while "2.50" stays.
		if(formatString.indexOf(".00") != -1){
			formatString = formatString.replace(".00", "");
		}

		return formatString;
	}

}
