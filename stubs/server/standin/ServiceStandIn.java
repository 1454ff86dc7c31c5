/* Stand-in for the app's backend (see DESIGN.md, "The backend stand-in"): answers each request by its
 * command with what a test or stubs/server/data set for it, records the datamaps sent, serves files on GET.
 * It computes nothing of the business. */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Endpoints, as the app's code calls them:
 * <ul>
 * <li>POST JSON {token, command, datamap, ...} (HttpClientBase.postAsyn, m.service.example/deal.do) and
 * multipart forms with a command field (postFileAsyn, FileDetailActivity's upload): JSON {flag, message, sysdate, result};</li>
 * <li>POST form command=..&amp;datamap=base64(JSON) to shoppassService.do (HttpRequestAsyncTask): base64 of the
 * answer JSON as it is; a refusal is {responseType "2", errCode, errorMsg};</li>
 * <li>other POST forms with a command (ReaderBase): base64 of {flag, message, sysdate, result};</li>
 * <li>GET, or a POST without a command (ReaderBase.init(String), e.g. getVersionInfo.do): the file of that path
 * from the folder set by {@link #serveFiles(File)}, else 404.</li>
 * </ul>
 * The state lives in JDK objects under a system property, so that every Robolectric sandbox (each with its own
 * copy of this class) in one JVM shares the one server.
 */
public final class ServiceStandIn {

	private static final String STATE = "standin.ServiceStandIn.state";
	private static final String KEYSTORE = "stubs/server/standin.p12";
	private static final String KEYSTORE_PASSWORD = "standin";

	private ServiceStandIn() {
	}

	/** Starts the server on 127.0.0.1:80 and :443 once per JVM; later calls do nothing. */
	public static synchronized void start() {
		synchronized (System.class) {
			if (System.getProperties().get(STATE) != null)
				return;
			try {
				Map<String, Object> state = new ConcurrentHashMap<String, Object>();
				state.put("answers", new ConcurrentHashMap<Integer, String[]>());
				state.put("requests", new ConcurrentHashMap<Integer, List<String>>());
				HttpHandler handler = new Handler(state);

				HttpServer http = HttpServer.create();
				bind(http, 80);
				http.createContext("/", handler);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();

				File keystore = new File(KEYSTORE).getAbsoluteFile();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keystore)) {
					ks.load(in, KEYSTORE_PASSWORD.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create();
				bind(https, 443);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", handler);
				https.setExecutor(Executors.newCachedThreadPool());
				https.start();

				// the test JVM trusts the stand-in's certificate (if surefire's argLine has not said so already)
				if (System.getProperty("javax.net.ssl.trustStore") == null) {
					System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
					System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
					System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
				}
				System.getProperties().put(STATE, state);
			} catch (Exception e) {
				throw new IllegalStateException("ServiceStandIn could not start", e);
			}
		}
	}

	/** Binds 127.0.0.1:port; while another JVM on this machine (another test run) holds it, waits up to 3 minutes. */
	private static void bind(HttpServer server, int port) throws IOException, InterruptedException {
		for (int i = 0;; i++) {
			try {
				server.bind(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), port), 0);
				return;
			} catch (java.net.BindException e) {
				if (i >= 360)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	/** Forgets all answers, recorded requests and the file folder. */
	public static void reset() {
		answers().clear();
		requests().clear();
		state().remove("files");
	}

	/** Later requests with this command get flag true and this result (a JSON text). */
	public static void answer(int command, String resultJson) {
		answers().put(command, new String[] { "true", "", resultJson });
	}

	/** Later requests with this command get flag false and this message. */
	public static void refuse(int command, String message) {
		answers().put(command, new String[] { "false", message, "" });
	}

	/** Answers every command that has a file &lt;command&gt;.json in this folder with its content. */
	public static void load(File folder) throws IOException {
		File[] files = folder.listFiles();
		if (files == null)
			throw new IOException("no folder " + folder);
		for (File f : files) {
			Matcher m = Pattern.compile("(\\d+)\\.json").matcher(f.getName());
			if (m.matches())
				answer(Integer.parseInt(m.group(1)), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
	}

	/** GETs (and POSTs without a command) are served from this folder. */
	public static void serveFiles(File folder) {
		state().put("files", folder.getAbsolutePath());
	}

	/** The datamaps the app sent with this command, in order. */
	public static List<Map<String, Object>> requests(int command) {
		List<String> sent = requests().get(command);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (sent == null)
			return list;
		synchronized (sent) {
			for (String json : sent) {
				Map<String, Object> map = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
				}.getType());
				list.add(map == null ? new LinkedHashMap<String, Object>() : map);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
		if (state == null)
			throw new IllegalStateException("ServiceStandIn.start() first");
		return state;
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, String[]> answers() {
		return (Map<Integer, String[]>) state().get("answers");
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, List<String>> requests() {
		return (Map<Integer, List<String>>) state().get("requests");
	}

	private static final class Handler implements HttpHandler {
		private final Map<String, Object> state;

		Handler(Map<String, Object> state) {
			this.state = state;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				type = type == null ? "" : type.toLowerCase();
				if (!"POST".equals(ex.getRequestMethod())) {
					serveFile(ex, path);
					return;
				}
				Map<String, Object> form;
				String datamap;
				boolean base64;
				if (type.startsWith("application/json")) {
					form = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
					Object dm = form.get("datamap");
					datamap = dm == null ? "{}" : new Gson().toJson(dm);
					base64 = false;
				} else if (type.startsWith("multipart/")) {
					form = multipart(body, ex.getRequestHeaders().getFirst("Content-Type")); // the boundary keeps its case
					Map<String, Object> dm = new LinkedHashMap<String, Object>();
					for (Map.Entry<String, Object> e : form.entrySet()) {
						String k = e.getKey();
						if (k.startsWith("datamap[") && k.endsWith("]"))
							dm.put(k.substring(8, k.length() - 1), e.getValue());
						else if (!k.equals("token") && !k.equals("command") && !k.equals("apptype")
								&& !k.equals("appversion") && !k.equals("appid"))
							dm.put(k, e.getValue());
					}
					datamap = new Gson().toJson(dm);
					base64 = false;
				} else {
					form = urlForm(new String(body, StandardCharsets.UTF_8));
					Object dm = form.get("datamap");
					datamap = dm == null || dm.toString().isEmpty() ? "{}"
							: new String(Base64.getMimeDecoder().decode(dm.toString()), StandardCharsets.UTF_8);
					base64 = true;
				}
				Object command = form.get("command");
				if (command == null) {
					serveFile(ex, path);
					return;
				}
				int cmd = Integer.parseInt(command.toString().replaceAll("\\.0$", ""));
				Map<Integer, List<String>> requests = (Map<Integer, List<String>>) state.get("requests");
				requests.computeIfAbsent(cmd, k -> Collections.synchronizedList(new ArrayList<String>())).add(datamap);

				String[] answer = ((Map<Integer, String[]>) state.get("answers")).get(cmd);
				String reply;
				if (path.endsWith("shoppassService.do")) {
					if (answer != null && answer[0].equals("true")) {
						reply = answer[2];
					} else {
						Map<String, String> error = new LinkedHashMap<String, String>();
						error.put("responseType", "2");
						error.put("errCode", "");
						error.put("errorMsg", answer == null ? "no answer set for command " + cmd : answer[1]);
						reply = new Gson().toJson(error);
					}
				} else {
					Map<String, Object> envelope = new LinkedHashMap<String, Object>();
					envelope.put("flag", answer != null && answer[0].equals("true"));
					envelope.put("message", answer == null ? "no answer set for command " + cmd : answer[1]);
					envelope.put("sysdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					envelope.put("result", answer == null ? "" : answer[2]);
					reply = new Gson().toJson(envelope);
				}
				if (base64)
					reply = Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}

		private void serveFile(HttpExchange ex, String path) throws IOException {
			String folder = (String) state.get("files");
			File file = folder == null ? null : new File(folder, path.replaceAll("^/+", "").replace("..", ""));
			if (file == null || !file.isFile()) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = file.getName();
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: name.endsWith(".htm") || name.endsWith(".html") ? "text/html; charset=utf-8"
							: "application/json; charset=utf-8";
			send(ex, 200, type, Files.readAllBytes(file.toPath()));
		}

		private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}

		private static Map<String, Object> urlForm(String body) throws IOException {
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			for (String pair : body.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
			return form;
		}

		/** Text fields by name; a file field gives its file name. */
		private static Map<String, Object> multipart(byte[] body, String type) {
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (!b.find())
				return form;
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0)
					continue;
				String head = part.substring(0, end);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find())
					continue;
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				String value = part.substring(end + 4).replaceAll("\r\n$", "");
				form.put(name.group(1), file.find() ? file.group(1)
						: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			return form;
		}
	}
}
