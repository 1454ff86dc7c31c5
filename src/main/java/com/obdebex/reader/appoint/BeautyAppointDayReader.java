/*
 * Builds a parameter map from a beauty id, a store id and a date, and hands it to the inherited
 * init with the day-appointment command. The inherited result string is then read as a JSON list
 * of BeautyInfoVO, and getBeautyInfo reduces that list to its first entry.
 */
package com.obdebex.reader.appoint;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取美容院当天的预约信息
 */
public class BeautyAppointDayReader extends ReaderBase{

	public BeautyAppointDayReader(String beautId,String storeId,String date) throws Exception {
		 Map<String,String> params=new HashMap<String,String>();
		 // Null or empty ids are left out of the map, but the date is skipped only when null, so
		 // an empty date string is still passed on.
		 if(!(TextUtils.isEmpty(beautId))){
			 params.put("beautid",beautId);
		 }
		 if(!(TextUtils.isEmpty(storeId))){
			 params.put("storeid",storeId);
		 }
		 if(date!=null){
			 params.put("date", date);
		 }
		 init(ReaderCommands.BEAUTY_APPOINT_DAY_COMM, params);
	}
	
	/**
	 * 获得美容院当天的预约信息
	 * @return
	 */
	public List<BeautyInfoVO> getBeautyInfoList(){
		try {
			@SuppressWarnings("serial")
			TypeToken<List<BeautyInfoVO>> type = new TypeToken<List<BeautyInfoVO>>() {};
			return new Gson().fromJson(result, type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获得美容院信息
	 * @return
	 */
	public BeautyInfoVO getBeautyInfo(){
		List<BeautyInfoVO> list=getBeautyInfoList();
		// A failed parse (null) and an empty list both end in a null return.
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}
}
