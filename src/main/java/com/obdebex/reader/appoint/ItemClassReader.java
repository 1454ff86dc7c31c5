/*
 * Requests the item classes for one beauty id and uses Gson to parse the inherited result string
 * into a list of ItemClassVO.
 */
package com.obdebex.reader.appoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.constant.ReaderCommands;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.appoint.item.ItemClassVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemClassReader extends ReaderBase{
	public ItemClassReader(String beautId) throws Exception {
		 Map<String,String> params=new HashMap<String,String>();
		// The id is put into the map even when it is null or empty.
		params.put("beautid",beautId);
		init(ReaderCommands.ITEM_CLASS_COMM,params);
	}
	
	public List<ItemClassVO> getClassInfor(){
		@SuppressWarnings("serial")
		TypeToken<List<ItemClassVO>> type = new TypeToken<List<ItemClassVO>>() {};
		// There is no try/catch here, so malformed JSON reaches the caller as Gson's unchecked
		// exception.
		return new Gson().fromJson(result, type.getType());
	}
}
