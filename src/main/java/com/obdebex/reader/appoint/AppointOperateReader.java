/*
 * Passes the appointment-operate command and the caller's parameter map, unchanged, to the
 * inherited init during construction.
 */
package com.obdebex.reader.appoint;

import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;

import java.util.Map;

public class AppointOperateReader extends ReaderBase{
	public AppointOperateReader(Map<String,String> params) throws Exception{
		init(ReaderCommands.APPOINT_OPERATORE_COMM,params);
	}
}
