/*
 * Issues the organisation-appointment command with an empty parameter map, and exposes the
 * inherited result string, parsed by Gson, as a list of OrgAppointVO.
 */
package com.obdebex.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.appoint.OrgAppointVO;

import java.util.HashMap;
import java.util.List;

public class OrgAppointReader extends ReaderBase{
	public OrgAppointReader() throws Exception{
		HashMap<String, String> params = new HashMap<String, String>();
		init(ReaderCommands.ORG_APPOINT_COMM, params);
	}
	public List<OrgAppointVO> getList(){
		@SuppressWarnings("serial")
		TypeToken<List<OrgAppointVO>> type = new TypeToken<List<OrgAppointVO>>() {};
		// Parse errors are not caught and propagate to the caller.
		return new Gson().fromJson(result, type.getType());
	}
}
