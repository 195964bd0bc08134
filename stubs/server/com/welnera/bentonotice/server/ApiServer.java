// Stand-in for the app's HTTP API server (the real one cannot be had), used by the tests and by
// the README's start command. Plain JDK HttpServer plus Gson, all data in memory.
//
// Every API call is a POST to /user/…, /team/… or /notice/…, form-encoded or multipart, with a
// "sign" (md5 of the sorted, cleaned text parameters, as KeyUtil.getKey builds them) and, for all
// but the five open user calls, a "token". Uploaded pictures are served back by GET /files/NAME.
package com.welnera.bentonotice.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService executor;
	private final ApiState state;

	private ApiServer(HttpServer server, ExecutorService executor, ApiState state) {
		this.server = server;
		this.executor = executor;
		this.state = state;
	}

	/**
	 * Starts a server on 127.0.0.1. port 0 takes a free port; noticesJson is the call-sheet JSON
	 * text (see notices.json beside this source), or null for none.
	 */
	public static ApiServer start(int port, String noticesJson) throws IOException {
		ApiState state = new ApiState();
		state.loadSheets(noticesJson);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		ApiServer api = new ApiServer(http, executor, state);
		http.createContext("/", api::handle);
		http.setExecutor(executor);
		http.start();
		return api;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS code sent to this phone (register or password reset), or null. */
	public String lastCode(String phone) {
		return state.lastCode(phone);
	}

	/** args: [port (default 8080)] [call-sheet JSON file]. Runs in the foreground. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String json = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : null;
		ApiServer api = start(port, json);
		Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
		System.out.println("API stand-in listening on http://127.0.0.1:" + api.port() + "/"
				+ (json == null ? " (no call sheets)" : " (call sheets from " + args[1] + ")"));
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			String call = path.startsWith("/") ? path.substring(1) : path;
			if (!state.isCall(call)) {
				reply(ex, 404, ApiState.fail(-404, "接口不存在"));
				return;
			}
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				reply(ex, 405, ApiState.fail(-405, "请使用POST请求"));
				return;
			}
			ApiState.Req req = parse(ex);
			String sign = req.params.get("sign");
			if (sign == null || !sign.equals(sign(req.pairs))) {
				reply(ex, 200, ApiState.fail(-2, "签名错误"));
				return;
			}
			reply(ex, 200, state.call(call, req));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, ApiState.fail(-500, "服务器内部错误"));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] bytes = "GET".equalsIgnoreCase(ex.getRequestMethod()) ? state.file(name) : null;
		if (bytes == null) {
			reply(ex, 404, ApiState.fail(-404, "文件不存在"));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static ApiState.Req parse(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		ApiState.Req req = new ApiState.Req(host);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, req);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type, req);
		} else {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), req);
		}
		return req;
	}

	private static void parseForm(String text, ApiState.Req req) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.text(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DISP_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern DISP_FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/** Parts are text params unless their Content-Disposition carries a filename. */
	private static void parseMultipart(byte[] body, String contentType, ApiState.Req req) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) {
			return;
		}
		String boundary = m.group(2) != null ? m.group(2) : m.group(1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			int headerEnd = indexOf(body, headEnd, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			int end = next;
			if (end - 2 >= headerEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
			Matcher name = DISP_NAME.matcher(headers);
			if (name.find()) {
				Matcher file = DISP_FILE.matcher(headers);
				if (file.find()) {
					req.files.put(name.group(1), new ApiState.Upload(file.group(1), content));
				} else {
					req.text(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- sign, as the app's KeyUtil.getKey + CommonUtil.md5 make it ----

	/** md5 of name=value pairs (all text params but "sign"), sorted by name, values cleaned. */
	static String sign(List<String[]> pairs) {
		Map<String, String> map = new HashMap<>();
		List<String> keys = new ArrayList<>();
		for (String[] pair : pairs) {
			if (!"sign".equals(pair[0])) {
				map.put(pair[0], fliter(pair[1]));
				keys.add(pair[0]);
			}
		}
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(map.get(key));
		}
		return md5(sb.toString());
	}

	static String fliter(String value) {
		return value.trim().replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
