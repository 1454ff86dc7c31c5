/* Stand-in for WeChat Pay's unified-order endpoint (WxPaymentConstant.PAY_URL,
 * https://api.mch.weixin.qq.com/pay/unifiedorder), JDK com.sun.net.httpserver only. The hosts file
 * stubs/server/hosts maps api.mch.weixin.qq.com to 127.0.0.2 (its own loopback address, so it never
 * meets ServiceStandIn on 127.0.0.1:443). TLS from pay.p12 beside this file; start() adds its
 * certificate to the JVM's trust store. A correctly signed order gets SUCCESS and a prepay_id;
 * nothing is ever paid. Any other order gets FAIL with no signature. */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the unified-order endpoint over TLS, records every order body, and replies on the
 * signature alone, without checking the fields WeChat Pay requires, such as the order number or
 * the amount.
 */
public class PayStandIn {
	public static final String HOST = "api.mch.weixin.qq.com";
	private static final String STORE = "stubs/server/standin/pay.p12";
	private static final char[] PASS = "changeit".toCharArray();

	private static HttpsServer server;
	private static String merchantKey;
	private static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	/** Starts once; orders are checked against merchantKey. */
	public static synchronized void start(String key) throws Exception {
		merchantKey = key;
		if (server != null) {
			return;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(STORE)) {
			ks.load(in, PASS);
		}
		trust(ks);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/pay/unifiedorder", exchange -> {
			Map<String, String> order = parse(exchange.getRequestBody().readAllBytes());
			synchronized (orders) {
				orders.add(order);
			}
			String reply;
			if (order.containsKey("sign") && order.get("sign").equals(sign(order))) {
				Map<String, String> ok = new TreeMap<String, String>();
				ok.put("return_code", "SUCCESS");
				ok.put("return_msg", "OK");
				ok.put("appid", order.get("appid"));
				ok.put("mch_id", order.get("mch_id"));
				ok.put("nonce_str", Long.toHexString(System.nanoTime()));
				ok.put("result_code", "SUCCESS");
				ok.put("trade_type", order.get("trade_type"));
				// This prepay_id is built from the clock and the order count, whereas WeChat Pay
				// issues its own identifier.
				ok.put("prepay_id", "wx" + System.currentTimeMillis() + orders.size());
				ok.put("sign", sign(ok));
				reply = xml(ok);
			} else {
				reply = "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
			}
			byte[] body = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The orders received so far, as tag -> text. */
	public static List<Map<String, String>> orders() {
		synchronized (orders) {
			return new ArrayList<Map<String, String>>(orders);
		}
	}

	/** Adds the stand-in's certificate to the trust store the JVM's new TLS contexts read. */
	private static void trust(KeyStore ks) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		String old = System.getProperty("javax.net.ssl.trustStore");
		if (old != null) {
			KeyStore o = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
			String pw = System.getProperty("javax.net.ssl.trustStorePassword");
			try (InputStream in = new FileInputStream(old)) {
				o.load(in, pw == null ? null : pw.toCharArray());
			}
			for (Enumeration<String> e = o.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				trust.setCertificateEntry(alias, o.getCertificate(alias));
			}
		}
		trust.setCertificateEntry("pay-standin", ks.getCertificate("pay"));
		File f = File.createTempFile("standin-trust", ".p12");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			trust.store(out, PASS);
		}
		System.setProperty("javax.net.ssl.trustStore", f.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	private static Map<String, String> parse(byte[] xml) {
		Map<String, String> m = new TreeMap<String, String>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					m.put(n.getNodeName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			// not XML: an empty order, answered FAIL
		}
		return m;
	}

	/** WeChat Pay's MD5 signature: non-empty fields but sign, sorted, then key. */
	private static String sign(Map<String, String> fields) {
		StringBuilder s = new StringBuilder();
		// The signature is always MD5 here: a sign_type field is just hashed in like any other
		// field, whereas WeChat Pay switches to HMAC-SHA256 when sign_type asks for it.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		s.append("key=").append(merchantKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String xml(Map<String, String> fields) {
		StringBuilder s = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			s.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		return s.append("</xml>").toString();
	}
}
