/*
 * Builds the base with "getVersionInfo.do" plus a reqType parameter, then reads the "version"
 * field of the JSON in reqResult as an Upgrade. isNew compares that Upgrade's version with
 * GlobalConstant.VERSION.
 */
package com.obdebex.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.GlobalConstant;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.Upgrade;

import org.json.JSONObject;

/**
 * 检查更新
 */
public class VersionCheckReader extends ReaderBase {
	public VersionCheckReader() throws Exception {
		super("getVersionInfo.do");
		init("reqType="+GlobalConstant.REQ_TYPE);
	}
	public Upgrade getNew(){
		return getInfo();
	}
	/**
	 * 有新版本返回true
	 * @return
	 */
	public boolean isNew(){
		Upgrade u=getInfo();
		// A compareTo result below zero means the local version orders before the server's one,
		// and a null Upgrade counts as no update.
		if(u!=null&&GlobalConstant.VERSION.compareTo(u.version)<0){
			return true;
		}
		return false;
	}
	/**
	 * 获得更新信息
	 * @return
	 */
	public Upgrade getInfo(){
		try {
			JSONObject json=new JSONObject(reqResult);
			TypeToken<Upgrade> type = new TypeToken<Upgrade>() {};
			return new Gson().fromJson(json.getString("version"), type.getType());
		} catch (Exception e) {
			// Malformed JSON or a missing "version" key yields null, which getNew passes straight
			// through.
			e.printStackTrace();
			return null;
		}
		
	}
}
