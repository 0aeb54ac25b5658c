/*
 * Part of the shop server stand-in: one request, with its route (the "url" query value, a trailing
 * "/" ignored), its parameters from the query and the form body (a lone leading "/" ignored), and
 * the files of a multipart upload.
 */
package com.obsalio.stub;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
	public final ShopServer server;
	public final ShopState st;
	public final String route;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Req(ShopServer server, String query, byte[] body, String contentType) {
		this.server = server;
		this.st = server.state;
		parse(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			parse(new String(body, StandardCharsets.UTF_8));
		}
		String url = params.containsKey("url") ? params.get("url") : "";
		while (url.length() > 1 && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		route = url;
	}

	private void parse(String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty() || pair.equals("/")) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int pInt(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The user of session[uid] and session[sid], or null when the session isn't live. */
	public JsonObject user() {
		return st.sessionUser(p("session[uid]"), p("session[sid]"));
	}
}
