package cn.obdebex.framework.common.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;

import org.springframework.core.io.Resource;

public class JSONUtils {
	/**
	 * One mapper is configured once and shared by every method here.
	 */
	private static ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		// Properties missing from the target class are ignored instead of failing the read.
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Properties are written in alphabetical order, so the same object always gives the same
		// string.
		mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		// Nulls are written as empty strings, so {"a":null} comes out as {"a":""}.
		mapper.getSerializerProvider().setNullValueSerializer(
				new JsonSerializer<Object>() {
					public void serialize(Object value,
							JsonGenerator jsonGenerator,
							SerializerProvider provider) throws IOException,
							JsonProcessingException {
						jsonGenerator.writeString("");
					}
				});
	}

	public static JsonNode toJsonNode(String json) {
		try {
			return mapper.readTree(json);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Resolves a path such as "a.b[0].c" against the parsed JSON
	public static JsonNode toJsonNode(String json, String name) {
		JsonNode n = toJsonNode(json);

		char[] nc = name.toCharArray();

		// Digits between '[' and ']' are collected into index.
		String index = "";
		boolean indexflag = false;
		int beginIndex = 0;
		for (int i = 0; i < nc.length; i++) {
			if (nc[i] == '.') {
				// After "]." the bracket step has already moved n, so only a plain name before '.'
				// is looked up.
				if (nc[i - 1] != ']') {
					n = n.path(name.substring(beginIndex, i));
				}
				beginIndex = i + 1;
			} else if (nc[i] == '[') {
				n = n.path(name.substring(beginIndex, i));
				indexflag = true;
				beginIndex = i + 1;
			} else if (nc[i] == ']') {
				beginIndex = i + 1;
				// Like the name steps, path gives a missing node when the element has no such index.
				n = n.path(Integer.valueOf(index));
				index = "";
				indexflag = false;
			} else {
				if (indexflag) {
					index += String.valueOf(nc[i]);
				}
			}
		}
		// Resolves the last segment, e.g. "c" in "a.b[0].c"; a path ending in ']' returns n as is.
		return beginIndex != nc.length ? n.path(name.substring(beginIndex))
				: n;
	}

	public static String toString(Object src) {
		// A null source gives an empty string, not "null".
		if (src == null) {
			return "";
		}
		try {
			return mapper.writeValueAsString(src);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toString(Reader src) {
		try {
			return mapper.readTree(src).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T toObject(String json, Class<T> clazz) {
		try {
			return (T) mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T toObject(Resource res, Class<T> clazz) {
		try {
			return (T) mapper.readValue(res.getInputStream(), clazz);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
