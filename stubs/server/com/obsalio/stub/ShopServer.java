/*
 * Stand-in for the shop server that the app talks to at Config.URL + "/app-api/?url=<route>".
 * The real server can't be had; this one runs on the JDK's com.sun.net.httpserver on a loopback
 * port, keeps its state in memory, seeded from stubs/shop-data.json, and answers each route from
 * that state in the shapes the app's readers parse. Routes live in the *Routes classes beside it.
 */
package com.obsalio.stub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ShopServer {
	/** One route: takes the request, returns the reply (a JSON element or a string). */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final ShopState state;
	private HttpServer server;

	public ShopServer(File dataFile) throws IOException {
		state = new ShopState(dataFile);
		AccountRoutes.register(this);
		HomeRoutes.register(this);
		GoodsRoutes.register(this);
		OrderRoutes.register(this);
		MyOrderRoutes.register(this);
		PointsRoutes.register(this);
		MeRoutes.register(this);
		CourierRoutes.register(this);
	}

	public void route(String name, Route route) {
		routes.put(name, route);
	}

	/** A route that answers only when the request's act is {@code act}. */
	public void route(String name, String act, Route route) {
		routes.put(name + "#" + act, route);
	}

	/** Starts on 127.0.0.1:{@code port} (0 picks a free one); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Requests being answered, and when the last one ended: so a test can wait for quiet. */
	private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	private volatile long lastAnswered;

	/** Whether no request has been open for {@code ms}. */
	public boolean quietFor(long ms) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswered >= ms;
	}

	private void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/img/")) {
				byte[] uploaded = MeRoutes.uploaded(state, path.substring(5));
				send(ex, 200, "image/png", uploaded != null ? uploaded : Placeholders.png(path.substring(5)));
				return;
			}
			if (path.startsWith("/files/")) {
				send(ex, 200, "application/octet-stream", Placeholders.file(path.substring(7)));
				return;
			}
			if (path.startsWith("/pages/")) {
				send(ex, 200, "text/html; charset=utf-8", state.page(path.substring(7)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(this, ex.getRequestURI().getRawQuery(), body,
					ex.getRequestHeaders().getFirst("Content-Type"));
			Route route = routes.get(req.route + "#" + req.p("act"));
			if (route == null) {
				route = routes.get(req.route);
			}
			if (route == null) {
				send(ex, 404, "text/plain", ("no route " + req.route).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (state) {
				reply = route.handle(req);
			}
			String text = reply instanceof JsonElement ? state.gson.toJson((JsonElement) reply) : String.valueOf(reply);
			send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			lastAnswered = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts the stand-in from the command line: [port] [data file]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/shop-data.json");
		ShopServer shop = new ShopServer(data);
		shop.start(port);
		System.out.println("Shop stand-in on " + shop.baseUrl() + " (run the app with -Dobsalio.url=" + shop.baseUrl() + ")");
	}
}
