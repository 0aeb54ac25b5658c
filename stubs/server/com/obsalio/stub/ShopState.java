/*
 * Part of the shop server stand-in: its in-memory state, seeded from the data file (a JSON object
 * whose top-level arrays and objects are the shop's tables), plus sessions, tokens and SMS codes,
 * and the reply shapes every route shares.
 */
package com.obsalio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShopState {
	public static final String EXPIRED = "您的帐号已过期";
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** The shop's tables, from the data file, changed in place as requests come. */
	public JsonObject data;
	private final File dataFile;
	/** sid to uid of each live session. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** uid to the token that logs that user in again. */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** Mobile number to the last SMS code sent to it. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private int nextId = 9000;

	ShopState(File dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
	}

	/** Back to the data file's state: sessions, codes and every change dropped. */
	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		sessions.clear();
		tokens.clear();
		smsCodes.clear();
	}

	public JsonArray table(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first row of {@code table} whose {@code key} is {@code value}, or null. */
	public JsonObject find(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.has(key) && row.get(key).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	public String newId() {
		return String.valueOf(++nextId);
	}

	/** Opens a session for {@code user}; returns the session object the app stores. */
	public JsonObject openSession(JsonObject user) {
		String uid = user.get("id").getAsString();
		String sid = UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		tokens.put(uid, token);
		JsonObject session = new JsonObject();
		session.addProperty("uid", uid);
		session.addProperty("sid", sid);
		session.addProperty("token", token);
		return session;
	}

	public JsonObject sessionUser(String uid, String sid) {
		return uid.equals(sessions.get(sid)) ? find("users", "id", uid) : null;
	}

	/** Ends every live session, as when they time out: the next request is answered "expired". */
	public void expireSessions() {
		sessions.clear();
	}

	/** Sends a new SMS code to {@code mobile}: kept for the check and printed, as the gateway. */
	public String sendSms(String mobile) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	public String page(String name) {
		JsonObject pages = data.getAsJsonObject("pages");
		String body = pages != null && pages.has(name) ? pages.get(name).getAsString() : name;
		return "<html><body>" + body + "</body></html>";
	}

	/** An image URL the stand-in serves, as the app shows it. */
	public String img(String name, String base) {
		return base + "/img/" + name + ".png";
	}

	// Row values.

	/** The row's {@code key} as text; "" when the row, the key or its value is missing. */
	public static String s(JsonObject row, String key) {
		return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
	}

	public static String uid(JsonObject user) {
		return s(user, "id");
	}

	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String money(double v) {
		return String.format("%.2f", v);
	}

	// Reply shapes.

	public static JsonObject status(boolean ok, String desc) {
		JsonObject status = new JsonObject();
		status.addProperty("succeed", ok ? 1 : 0);
		if (!ok) {
			status.addProperty("error_desc", desc);
		}
		JsonObject reply = new JsonObject();
		reply.add("status", status);
		return reply;
	}

	public static JsonObject ok(JsonElement data) {
		JsonObject reply = status(true, null);
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	/** A refusal; its text also stands at the top level, where some readers look. */
	public static JsonObject fail(String desc) {
		JsonObject reply = status(false, desc);
		reply.addProperty("error_desc", desc);
		reply.addProperty("message", desc);
		return reply;
	}

	public static JsonObject expired() {
		return fail(EXPIRED);
	}

	/** A route that needs a login: it gets the request and the user of its live session. */
	public interface UserRoute {
		Object handle(Req req, JsonObject user) throws Exception;
	}

	/** A route on one of the user's rows: it gets the request, the user and the row. */
	public interface RowRoute {
		Object handle(Req req, JsonObject user, JsonObject row) throws Exception;
	}

	/** {@code route} for the request's user; the expired reply when its session isn't live. */
	public static ShopServer.Route signedIn(UserRoute route) {
		return req -> {
			JsonObject user = req.user();
			return user == null ? expired() : route.handle(req, user);
		};
	}

	/**
	 * {@code route} for the row of {@code table} whose {@code key} is the request's {@code param} and
	 * whose {@code owner} is the user's id; the refusal {@code missing} when there is none.
	 */
	public static ShopServer.Route ownRow(String table, String key, String param, String owner, String missing,
			RowRoute route) {
		return signedIn((req, user) -> {
			JsonObject row = req.st.find(table, key, req.p(param));
			if (row == null || !row.has(owner) || !row.get(owner).getAsString().equals(user.get("id").getAsString())) {
				return fail(missing);
			}
			return route.handle(req, user, row);
		});
	}

	/** Rows {@code page} (from 1) of {@code rows}, {@code count} a page. */
	public static JsonArray slice(JsonArray rows, int page, int count) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * count); i < rows.size() && i < page * count; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The paginated object: total, count, more (1 while rows stay after this page). */
	public static JsonObject paginated(int total, int page, int count) {
		JsonObject p = new JsonObject();
		p.addProperty("total", total);
		p.addProperty("count", count);
		p.addProperty("more", page * count < total ? 1 : 0);
		return p;
	}

	/** The reply with page {@code page} of {@code rows} under {@code listKey}, and the paginated object. */
	public static JsonObject paged(String listKey, JsonArray rows, int page, int count) {
		JsonObject data = new JsonObject();
		data.add(listKey, slice(rows, page, count));
		data.add("paginated", paginated(rows.size(), page, count));
		return ok(data);
	}
}
