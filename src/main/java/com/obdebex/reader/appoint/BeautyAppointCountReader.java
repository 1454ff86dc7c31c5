/*
 * Runs the beauty-appointment count command with no parameters on construction;
 * getAppointCountInfo then uses Gson to turn the inherited result string into one
 * BeautyAppointCountVO.
 */
package com.obdebex.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.appoint.BeautyAppointCountVO;

/**
 * 当前美容院的预约统计,调用完毕之后调用getAppointCountInfo()获得返回值
 */
public class BeautyAppointCountReader extends ReaderBase{
	public BeautyAppointCountReader() throws Exception{
		init(ReaderCommands.BEAUTY_APPOINT_COUNT_COMM);
	}
	public BeautyAppointCountVO getAppointCountInfo() {
		try {
			@SuppressWarnings("serial")
			TypeToken<BeautyAppointCountVO> type = new TypeToken<BeautyAppointCountVO>() {};
			return new Gson().fromJson(result, type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
