/*
 * Wraps the single given value under the "a_code" key and passes it to the inherited init with
 * command number 208.
 */
package com.obdebex.reader.appoint;

import com.obdebex.reader.base.ReaderBase;

import java.util.HashMap;
import java.util.Map;

public class UploadCodeReader extends ReaderBase {
	public UploadCodeReader(String result) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a_code",result);
		init(208, params);
	}
}
