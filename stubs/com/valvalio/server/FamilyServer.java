/*
 * Stand-in for the family and ad server, which can't be reached from here: a small HTTP server
 * on 127.0.0.1. Point http.proxyHost/http.proxyPort at it and the app's own host names reach it.
 * - /NemoFamilyServer/api/checkUpdate?pn=&vc=: "update" and the APK's address when it holds a
 *   newer version code for that package, else "none".
 * - /NemoFamilyServer/api/getLastApk?pn=: the APK it holds for that package, else 404.
 * - /NemoAD/api/report?pn=&id=: records the report.
 */
package com.valvalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyServer {
	private final HttpServer mServer;
	private final String mPackageName;
	private final int mVersionCode;
	private final byte[] mApk;

	/** the reports received, as "package ad-id" */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public FamilyServer(String packageName, int versionCode, byte[] apk) throws IOException {
		mPackageName = packageName;
		mVersionCode = versionCode;
		mApk = apk;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/NemoFamilyServer/api/checkUpdate", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange);
				boolean newer = mPackageName.equals(query.get("pn"))
						&& parseInt(query.get("vc")) < mVersionCode;
				String answer = newer ? "update\nhttp://" + exchange.getRequestHeaders().getFirst("Host")
						+ "/NemoFamilyServer/api/getLastApk?pn=" + mPackageName + "\n" : "none\n";
				reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
			}
		});
		mServer.createContext("/NemoFamilyServer/api/getLastApk", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (mPackageName.equals(query(exchange).get("pn"))) {
					reply(exchange, 200, mApk);
				} else {
					reply(exchange, 404, new byte[0]);
				}
			}
		});
		mServer.createContext("/NemoAD/api/report", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange);
				reports.add(query.get("pn") + " " + query.get("id"));
				reply(exchange, 200, "ok\n".getBytes(StandardCharsets.UTF_8));
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
