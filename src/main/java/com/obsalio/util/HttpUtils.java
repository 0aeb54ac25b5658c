/*
 * async runs each Request on a shared cached thread pool, turns any exception into "" and posts
 * the reply to the main looper. doGetAsyn and doPostAsyn pass the reply to a given CallBack. The
 * My* methods and PictureUpload add the Config.URL prefix and route the reply through toActivity.
 * Each request goes open, then write for any body, then send and read.
 */
package com.obsalio.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsalio.base.BaseActivity;
import com.obsalio.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the shop server. Each runs off the main thread; its reply, or "" when it failed,
 * reaches the caller on the main thread.
 */
public class HttpUtils {
	private static final int TIMEOUT = 10000;
	/**
	 * The cached pool runs requests concurrently, so replies can arrive in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface CallBack {
		void onRequestComplete(String result);
	}

	private interface Request {
		String run() throws Exception;
	}

	private static void async(final Request request, final CallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = request.run();
				} catch (Exception e) {
					result = "";
				}
				final String reply = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null callBack is allowed: the request still runs and its reply is
						// dropped.
						if (callBack != null) {
							callBack.onRequestComplete(reply);
						}
					}
				});
			}
		});
	}

	/** Hands the reply to the showing screen's processMessage under {@code code}. */
	private static CallBack toActivity(final int code) {
		return new CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = Message.obtain();
				msg.what = code;
				// The reply travels in obj and the request code in what, so one screen can tell
				// several requests apart.
				msg.obj = result;
				BaseActivity.sendMsg(msg);
			}
		};
	}

	public static void doGetAsyn(final String url, CallBack callBack) {
		async(new Request() {
			@Override
			public String run() throws Exception {
				return send(open(url, "GET"));
			}
		}, callBack);
	}

	/** Posts {@code params}, a form body, as written. */
	public static void doPostAsyn(final String url, final String params, CallBack callBack) {
		async(new Request() {
			@Override
			public String run() throws Exception {
				HttpURLConnection conn = open(url, "POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// A null params posts an empty body instead of failing.
				write(conn, params == null ? new byte[0] : params.getBytes("UTF-8"));
				return send(conn);
			}
		}, callBack);
	}

	public static void MydoGetAsyn(String path, int code) {
		doGetAsyn(Config.URL + path, toActivity(code));
	}

	public static void MydoPostAsyn(String path, String params, int code) {
		doPostAsyn(Config.URL + path, params, toActivity(code));
	}

	/** Posts {@code params} and {@code file}, under {@code fileKey}, as multipart form data. */
	public static void PictureUpload(final String path, final Map<String, String> params,
			final File file, int code, final String fileKey) {
		async(new Request() {
			@Override
			public String run() throws Exception {
				// The boundary only has to be absent from the body. Each part opens with "--" plus
				// the boundary, and the closing line adds "--" after it.
				String boundary = "----obsalio" + System.currentTimeMillis();
				HttpURLConnection conn = open(Config.URL + path, "POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// A null params or an unreadable file throws inside the task, so the screen gets
				// "" under code.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory before anything is sent.
				body.write(read(new FileInputStream(file)));
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				write(conn, body.toByteArray());
				return send(conn);
			}
		}, toActivity(code));
	}

	private static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Percent-encodes the characters a request line can't carry, as the platform's client does. */
	private static String ascii(String url) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Non-ASCII bytes are negative as signed Java bytes: "é" in UTF-8 is -61, -87, and -61
			// & 0xff is 195, giving "%C3%A9". A space becomes "%20". Every other character, "%"
			// included, passes unchanged, so an already-encoded URL is not encoded twice.
			if (b < 0 || b == ' ') {
				out.append(String.format("%%%02X", b & 0xff));
			} else {
				out.append((char) b);
			}
		}
		return out.toString();
	}

	private static void write(HttpURLConnection conn, byte[] body) throws Exception {
		// Must come before getOutputStream, which throws otherwise.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
	}

	private static String send(HttpURLConnection conn) throws Exception {
		try {
			// Any status other than 200, such as 404 or 500, gives "" without reading the error
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
