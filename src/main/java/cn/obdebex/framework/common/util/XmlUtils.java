package cn.obdebex.framework.common.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

public class XmlUtils {
	public static String toXml(Object src) {
		StringWriter sw = null;
		try {
			// A new JAXB context is built on every call for the runtime class of src.
			JAXBContext ctx = JAXBContext.newInstance(new Class[] { src
					.getClass() });
			Marshaller marshaller = ctx.createMarshaller();
			// These are the standard JAXB encoding and formatted-output property keys.
			marshaller.setProperty("jaxb.encoding", "UTF-8");
			marshaller.setProperty("jaxb.formatted.output", Boolean
					.valueOf(true));
			sw = new StringWriter();
			marshaller.marshal(src, sw);
			return sw.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.close(sw);
		}
	}

	public static <T> T toObject(String xml, Class<T> valueType) {
		StringReader r = null;
		try {
			r = new StringReader(xml);
			JAXBContext ctx = JAXBContext
					.newInstance(new Class[] { valueType });
			Unmarshaller unmarshaller = ctx.createUnmarshaller();

			// The root element must bind to valueType, otherwise the cast fails at the caller.
			return (T) unmarshaller.unmarshal(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.close(r);
		}
	}

	public static <T> T toObject(Resource res, Class<T> valueType) {
		try {
			JAXBContext ctx = JAXBContext
					.newInstance(new Class[] { valueType });
			Unmarshaller unmarshaller = ctx.createUnmarshaller();

			return (T) unmarshaller.unmarshal(res.getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Map<String, Object> parseToMap(String xml) throws Exception {
		// Empty input gives null rather than an empty map.
		if (CheckUtils.isNotEmpty(xml)) {
			HashMap m = new HashMap();
			// DOCTYPE declarations are rejected to block external entities
			SAXReader reader = new SAXReader();
			reader.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			Document document = reader.read(new StringReader(xml));
			Element root = document.getRootElement();
			parseToMap(root, m);
			return m;
		}
		return null;
	}

	/**
	 * The root's children become top-level keys. Nested elements become nested maps and text-only
	 * ones trimmed strings, so <xml><a>1</a><b><c>2</c></b></xml> gives {a="1", b={c="2"}}.
	 * Attributes are dropped.
	 */
	public static void parseToMap(Element e, Map<String, Object> m) {
		if (e.isRootElement()) {
			Iterator it = e.elementIterator();
			while (it.hasNext())
				parseToMap((Element) it.next(), m);
		} else {
			String name = e.getName();
			Object value = null;
			// An element with no child elements, including <a/>, counts as text-only and gives a
			// string.
			if (!e.isTextOnly()) {
				HashMap temp = new HashMap();
				Iterator it = e.elementIterator();
				while (it.hasNext())
					parseToMap((Element) it.next(), temp);
				value = temp;
			} else {
				value = e.getTextTrim();
			}

			// A repeated sibling name keeps only the last value.
			m.put(name, value);
		}
	}
}
