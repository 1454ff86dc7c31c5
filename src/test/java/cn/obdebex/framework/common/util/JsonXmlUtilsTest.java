/*
 * Checks JSONUtils and XmlUtils against a small JAXB-annotated Card. On the JSON side it covers
 * map and bean conversion and path lookup; on the XML side it covers a round trip and parsing into
 * a map.
 */
package cn.obdebex.framework.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class JsonXmlUtilsTest {

	/**
	 * Field access lets JAXB bind the public fields directly, and the root name fixes the element
	 * that XmlUtils writes and then reads back.
	 */
	@XmlRootElement(name = "card")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Card {
		public String name;
		public Integer times;
	}

	@Test
	public void json() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("b", null);
		m.put("a", 1);
		// A null map value is written as an empty string, and the LinkedHashMap keeps insertion
		// order, so b comes before a.
		assertEquals("{\"b\":\"\",\"a\":1}", JSONUtils.toString(m));
		assertEquals("", JSONUtils.toString((Object) null));

		// The unknown property other is skipped when reading, so it is absent when the Card is
		// written again.
		Card c = JSONUtils.toObject("{\"name\":\"年卡\",\"times\":12,\"other\":1}", Card.class);
		assertEquals("年卡", c.name);
		assertEquals("{\"name\":\"年卡\",\"times\":12}", JSONUtils.toString(c));
		// Paths mix dotted names with [n] indexes; in the next case a[1] passes over the empty
		// first object.
		assertEquals("x", JSONUtils.toJsonNode("{\"a\":{\"b\":[{\"c\":\"x\"}]}}", "a.b[0].c").asText());
		assertEquals("y", JSONUtils.toJsonNode("{\"a\":[{},{\"b\":[\"y\"]}]}", "a[1].b[0]").asText());
	}

	@Test
	public void xml() throws Exception {
		Card c = new Card();
		c.name = "年卡";
		c.times = 12;
		Card back = XmlUtils.toObject(XmlUtils.toXml(c), Card.class);
		assertEquals("年卡", back.name);
		assertEquals(Integer.valueOf(12), back.times);

		// Leaf text is trimmed and nested elements become nested maps; empty input gives null
		// instead of a map.
		assertEquals("{a=1, b={c=2}}", XmlUtils.parseToMap("<xml><a> 1 </a><b><c>2</c></b></xml>").toString());
		assertNull(XmlUtils.parseToMap(""));
	}
}
