/*
 * Stand-in for the app's cloud service (not the real server): a small in-memory HTTP server used by tests
 * and the start runner. It listens on 127.0.0.1 and the app reaches it through the JVM's proxy settings
 * (useAsProxy), so every http://*.example:8089/... URL in the code stays as written; requests are routed
 * by the tail of their path (user/keyLogin, snore/upsnorenew, ...). Replies follow util.HttpResults:
 * recode 1 with the result, recode 0 for an unknown login key, recode 2 for a request missing its data;
 * reply() sets another answer for a path.
 */
package com.quasafen.earwornsnoring.hosts;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServer implements HttpHandler {

	/** A user account; Gson writes the fields entity.User reads, transient ones stay on the server. */
	public static class Account {
		public int id;
		public String email, loginKey, nickname, birthDate, gender, phone;
		public int height, age, stride;
		public float weight;
		public transient String deviceuuid, location;
		transient int lastPushId;
	}

	/** A push message as MessageEntity reads it (state 0: unread). */
	public static class Push {
		public int id;
		public String title, msgContent;
		public int state;
	}

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Map<String, Account> byKey = new LinkedHashMap<String, Account>();
	private final Map<String, Map<String, String>> bindings = new LinkedHashMap<String, Map<String, String>>();
	private final List<JsonObject> snoreRecords = new ArrayList<JsonObject>();
	private final List<JsonObject> sleepRecords = new ArrayList<JsonObject>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Push> pushes = new ArrayList<Push>();
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, String> replies = new HashMap<String, String>();
	private int nextUserId = 1, nextPushId = 1, versionCode;
	private String fileName = "EarwornSnoring";
	private byte[] apk;

	public CloudServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends the JVM's plain-http traffic (HttpClient with system properties, HttpURLConnection) here. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		server.stop(0);
	}

	// ---- what tests set and inspect ----

	/** Adds a user that logs in with the given key; fill in its public fields as needed. */
	public synchronized Account addUser(String key) {
		Account a = new Account();
		a.id = nextUserId++;
		a.loginKey = key;
		byKey.put(key, a);
		return a;
	}

	/** Queues a message that each known user's next getpush delivers once. */
	public synchronized Push queuePush(String title, String content) {
		Push p = new Push();
		p.id = nextPushId++;
		p.title = title;
		p.msgContent = content;
		pushes.add(p);
		return p;
	}

	/** The version apkversion.xml announces, and the APK it names (fileName + ".apk"). */
	public synchronized void setVersion(int versionCode, byte[] apk) {
		this.versionCode = versionCode;
		this.apk = apk;
	}

	/** From now on answers the path tail with this body and HTTP 200, as a server error code or a proxy's page comes. */
	public synchronized void reply(String tail, String body) {
		replies.put(tail, body);
	}

	public synchronized Account user(String key) {
		return byKey.get(key);
	}

	public synchronized Collection<Account> users() {
		return new ArrayList<Account>(byKey.values());
	}

	/** Bound device per login key: mac, hdVersion, deviceid, deviceSerial, fwVersion. */
	public synchronized Map<String, Map<String, String>> bindings() {
		return new LinkedHashMap<String, Map<String, String>>(bindings);
	}

	public synchronized List<JsonObject> snoreRecords() {
		return new ArrayList<JsonObject>(snoreRecords);
	}

	public synchronized List<JsonObject> sleepRecords() {
		return new ArrayList<JsonObject>(sleepRecords);
	}

	/** Each feedback's form (typeId, msgContent, title, contactPhone) plus its key. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** Path tails received, in order (e.g. "user/upuserinfo"). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---- serving ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] seg = path.split("/");
			String tail = seg.length < 2 ? path : seg[seg.length - 2] + "/" + seg[seg.length - 1];
			Map<String, String> form = readForm(ex);
			String key = ex.getRequestHeaders().getFirst("key");
			synchronized (this) {
				requests.add(tail);
				if (replies.containsKey(tail)) {
					send(ex, 200, "text/html; charset=UTF-8", replies.get(tail).getBytes("UTF-8"));
				} else if (tail.equals("version/apkversion.xml")) {
					send(ex, 200, "text/xml; charset=UTF-8", versionXml(ex, path).getBytes("UTF-8"));
				} else if (tail.equals("version/" + fileName + ".apk") && apk != null) {
					send(ex, 200, "application/vnd.android.package-archive", apk);
				} else {
					Object reply = answer(tail, form, key);
					if (reply == null) {
						send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
					} else {
						send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes("UTF-8"));
					}
				}
			}
		} finally {
			ex.close();
		}
	}

	/** The JSON reply of an infc endpoint, or null when the path is not one. */
	private Object answer(String tail, Map<String, String> form, String key) {
		Account known = empty(key) ? null : byKey.get(key);
		if (tail.equals("user/keyLogin")) {
			Account a = byKey.get(form.get("loginKey"));
			if (a == null) {
				return result(0, null);
			}
			if (form.get("location") != null) {
				a.location = form.get("location") + " (" + form.get("latitude") + "," + form.get("longitude") + ")";
			}
			return result(1, a);
		} else if (tail.equals("user/upuserinfo")) {
			return result(1, upUserinfo(known, form));
		} else if (tail.equals("snore/upsnorenew") || tail.equals("sleep/upsleep")) {
			boolean snore = tail.startsWith("snore");
			// the snore upload carries no key header, only the device's mac and id
			if (snore ? (!empty(key) && known == null) : known == null) {
				return result(0, null);
			}
			JsonArray records = parseArray(form.get(snore ? "snoreJson" : "sleepJson"));
			if (records == null || (snore && empty(form.get("mac")))) {
				return result(2, null);
			}
			for (JsonElement e : records) {
				(snore ? snoreRecords : sleepRecords).add(e.getAsJsonObject());
			}
			return result(1, String.valueOf(records.size()));
		} else if (tail.equals("binding/binding")) {
			if (known == null) {
				return result(0, null);
			}
			if (empty(form.get("mac"))) {
				bindings.remove(key);
			} else {
				bindings.put(key, pick(form, "mac", "hdVersion", "deviceid", "deviceSerial", "fwVersion"));
			}
			return result(1, form.get("mac"));
		} else if (tail.equals("push/getpush")) {
			if (known == null) {
				return result(0, null);
			}
			List<Push> out = new ArrayList<Push>();
			for (Push p : pushes) {
				if (p.id > known.lastPushId) {
					out.add(p);
					known.lastPushId = p.id;
				}
			}
			return result(1, out);
		} else if (tail.equals("feedback/upfeed")) {
			if (known == null) {
				return result(0, null);
			}
			if (empty(form.get("msgContent"))) {
				return result(2, null);
			}
			Map<String, String> f = pick(form, "typeId", "msgContent", "title", "contactPhone");
			f.put("key", key);
			feedback.add(f);
			return result(1, String.valueOf(feedback.size()));
		}
		return null;
	}

	/** The user by key, else by device uuid, else a new one with a new key; the form's fields replace its own. */
	private Account upUserinfo(Account a, Map<String, String> form) {
		String uuid = form.get("deviceuuid");
		for (Account u : byKey.values()) {
			a = a == null && !empty(uuid) && uuid.equals(u.deviceuuid) ? u : a;
		}
		if (a == null) {
			a = addUser(UUID.randomUUID().toString().replace("-", ""));
		}
		a.deviceuuid = empty(uuid) ? a.deviceuuid : uuid;
		if (form.get("nickname") != null) a.nickname = form.get("nickname");
		if (form.get("gender") != null) a.gender = form.get("gender");
		if (form.get("phone") != null) a.phone = form.get("phone");
		a.height = (int) number(form.get("height"), a.height);
		a.weight = number(form.get("weight"), a.weight);
		a.age = (int) number(form.get("age"), a.age);
		return a;
	}

	private String versionXml(HttpExchange ex, String path) {
		URI uri = ex.getRequestURI();
		String base = uri.getHost() != null ? uri.getScheme() + "://" + uri.getRawAuthority()
				: "http://" + ex.getRequestHeaders().getFirst("Host");
		String loadUrl = base + path.substring(0, path.lastIndexOf('/') + 1) + fileName + ".apk";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
				+ "\t<versionCode>" + versionCode + "</versionCode>\n"
				+ "\t<fileName>" + fileName + "</fileName>\n"
				+ "\t<loadUrl>" + loadUrl + "</loadUrl>\n</update>\n";
	}

	// ---- helpers ----

	private static Map<String, Object> result(int recode, Object result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("recode", recode);
		if (result != null) {
			m.put("result", result);
		}
		return m;
	}

	/** The query's and the url-encoded body's parameters; a name sent without "=" maps to null. */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
			form.put(name, eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** A JSON array of objects, else null. */
	private static JsonArray parseArray(String json) {
		try {
			JsonArray array = JsonParser.parseString(json).getAsJsonArray();
			for (JsonElement item : array) {
				item.getAsJsonObject();
			}
			return array;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, String> pick(Map<String, String> form, String... names) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String n : names) {
			m.put(n, form.get(n));
		}
		return m;
	}

	private static float number(String s, float old) {
		try {
			return s == null ? old : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return old;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
