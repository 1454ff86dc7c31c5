/*
 * Turns an AppointWeekQryVO into parameters, skipping empty strings and null values, and passes
 * them with the week-appointment command to the inherited init. getAppointList then reads the
 * inherited reqResult as a JSON object, takes its "result" string and deserializes it into a list
 * of BeautyAppointInfoVO.
 */
package com.obdebex.reader.appoint;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.appoint.AppointWeekQryVO;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获得某些美容院一段时间的预约信息
 * 
 */
public class BeautyAppointWeekReader extends ReaderBase {

	public BeautyAppointWeekReader(AppointWeekQryVO vo) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (!(TextUtils.isEmpty(vo.beautid))) {
			params.put("beautid", vo.beautid);
		}
		if (!(TextUtils.isEmpty(vo.storeid))) {
			params.put("storeid", vo.storeid);
		}
		if (!(TextUtils.isEmpty(vo.startDate))) {
			params.put("startDate", vo.startDate);
		}
		if (!(TextUtils.isEmpty(vo.endDate))) {
			params.put("endDate", vo.endDate);
		}
		// Non-null values go through String.valueOf, so a firstRow of 20 is passed as "20".
		if (vo.statusFlag!= null) {
			params.put("statusFlag", String.valueOf(vo.statusFlag));
		}
		if (vo.firstRow!= null) {
			params.put("firstRow", String.valueOf(vo.firstRow));
		}
		if (vo.fetchSize!= null) {
			params.put("fetchSize", String.valueOf(vo.fetchSize));
		}
		init(ReaderCommands.BEAUTY_APPOINT_WEEK_COMM, params);
	}

	/**
	 * 读取返回结果信息
	 * 
	 * @return
	 */
	public List<BeautyAppointInfoVO> getAppointList() {
		try {
			JSONObject json = new JSONObject(reqResult);
			// This local result shadows the inherited field of the same name and holds only the
			// inner "result" value.
			String result = json.getString("result");
			// A value shorter than 10 characters, such as "[]", is treated as no appointments and
			// never reaches Gson.
			if (result == null || result.length() < 10) {
				return new ArrayList<BeautyAppointInfoVO>();
			}
			@SuppressWarnings("serial")
			TypeToken<List<BeautyAppointInfoVO>> type = new TypeToken<List<BeautyAppointInfoVO>>() {};
			return new Gson().fromJson(result, type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<BeautyAppointInfoVO>();
	}
}
