package org.sytavik.wbpalmstar.emmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the EMM (device management and sign-in) server, which is not rebuilt here: plain
 * answers on 127.0.0.1 to the paths EMMURLMgr builds, in the form the plugin parses,
 * {"ret":0,"data":...} or {"ret":-1,"msg":...}, made from the request's jsonObj field (or its form
 * fields when it has none). A login answers the access token "token-" + loginName, or without a
 * password a failure; the start report answers the content of the file it is given (nothing when
 * there is none); the verification image (verify.jpg), certificate (cert.p12) and any
 * /files/NAME come from the folder it is given.
 */
public class EMMServer {

	private final HttpServer mServer;
	private final File mStartReport;
	private final File mFiles;
	private final PrintStream mLog;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	/** java ... EMMServer [port [startReportAnswer.json [filesFolder]]] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		EMMServer server = new EMMServer(port, new File(args.length > 1 ? args[1] : "startReport.json"),
				new File(args.length > 2 ? args[2] : "."), System.out);
		System.out.println("EMM server stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}

	public EMMServer(int port, File startReport, File files, PrintStream log) throws IOException {
		mStartReport = startReport;
		mFiles = files;
		mLog = log;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Each request so far: its path and its jsonObj (or form fields). */
	public List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			JSONObject fields = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			JSONObject json = fields.has("jsonObj") ? new JSONObject(fields.getString("jsonObj")) : fields;
			String query = ex.getRequestURI().getQuery();
			mRequests.add(path + " " + json);
			if (mLog != null) {
				mLog.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + json);
			}
			if (path.startsWith("/files/")) {
				file(ex, new File(mFiles, new File(path).getName()));
			} else if (path.equals("/emm/verificationImage")) {
				file(ex, new File(mFiles, "verify.jpg"));
			} else if (path.equals("/emm/queryCert")) {
				file(ex, query != null && query.length() > "checkCode=".length() ? new File(mFiles, "cert.p12") : null);
			} else if (path.equals("/emm/startReport")) {
				answer(ex, mStartReport.isFile() ? new String(Files.readAllBytes(mStartReport.toPath()), "UTF-8") : "");
			} else if (path.startsWith("/emm/strategy/")) {
				answer(ex, "0");
			} else if (path.equals("/emm/login") && json.optString("password").isEmpty()) {
				answer(ex, new JSONObject().put("ret", -1).put("msg", "password required").toString());
			} else {
				if (json.has("loginName")) {
					json.put("accessToken", "token-" + json.getString("loginName"));
				}
				json.remove("password");
				answer(ex, new JSONObject().put("ret", 0).put("data", json).toString());
			}
		} catch (JSONException e) {
			answer(ex, new JSONObject().toString());
		}
	}

	private static JSONObject form(String body) throws IOException, JSONException {
		JSONObject fields = new JSONObject();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void file(HttpExchange ex, File file) throws IOException {
		if (file == null || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, file.length());
		OutputStream out = ex.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}
}
