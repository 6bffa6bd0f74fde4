// Stand-in for VK's API server (not rebuilt): on 127.0.0.1 at a free port it answers /method/NAME
// with the file NAME.json of the folder it is given, or VK's error 3 where there is none, logs
// each call (tag "VKApi": the method and its form) and points vk.api.url at itself.
package com.vk.api;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VKApiServer {
	public static HttpServer start(final File answers) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/method/", exchange -> {
			String method = exchange.getRequestURI().getPath().substring("/method/".length());
			String form = exchange.getRequestURI().getRawQuery();
			if (form == null) form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Log.i("VKApi", method + " " + form);
			File answer = new File(answers, method + ".json");
			byte[] body = answer.isFile() ? Files.readAllBytes(answer.toPath())
					: "{\"error\":{\"error_code\":3,\"error_msg\":\"Unknown method passed\"}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("vk.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/method/");
		return server;
	}
}
