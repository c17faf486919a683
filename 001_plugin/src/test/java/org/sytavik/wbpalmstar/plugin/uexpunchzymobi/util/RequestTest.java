/*
 * Tests Request's GET, POST and server-time calls against a small HTTP server running on a
 * background thread on the loopback address. Cookies are kept either in an in-memory map, through
 * a CookieHandler, or in WebKit's CookieManager when the handler is null. Each test gets a fresh
 * server and port from setUp, and tearDown closes it, which also ends the server thread.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util.Request.HttpResult;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	/**
	 * Sent as the Date header of every answer; serverTimeComesFromTheDateHeader expects Request to
	 * give it back as milliseconds since the epoch.
	 */
	private static final String DATE = "Tue, 01 Dec 2026 10:00:00 GMT";

	private ServerSocket server;
	private String url;
	/**
	 * Keyed by the exact URL Request passes to the handler, so a cookie set by an answer to url +
	 * "/echo" is read back under that same string.
	 */
	private final Map<String, String> jar = new HashMap<String, String>();
	private final Request.CookieHandler handler = new Request.CookieHandler() {
		public void setCookie(String inUrl, String value) {
			jar.put(inUrl, value);
		}

		public String getCookie(String inUrl) {
			return jar.get(inUrl);
		}
	};

	/**
	 * A small HTTP server on 127.0.0.1: /echo answers the request's cookie and body and sets a
	 * cookie, /silent never answers, any other path is 404.
	 */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and url is then built from whichever port was
		// chosen, so tests never clash on a fixed port.
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		url = "http://127.0.0.1:" + server.getLocalPort();
		// Serves one connection at a time. When tearDown closes the server socket, accept throws,
		// the catch swallows it, and the isClosed check ends the loop.
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					answer(s);
				} catch (Exception e) {
					// closed, or the client went away
				}
			}
		}).start();
	}

	/**
	 * Reads the request line, then headers up to the blank line, keeping the last Cookie and
	 * Content-Length values. It then reads exactly that many body bytes, so a POST body is read
	 * whole before the reply is written.
	 */
	private static void answer(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		// The path is the second word of the request line, for example "/echo" from "GET /echo
		// HTTP/1.1".
		String path = line(in).split(" ")[1];
		String cookie = null;
		int length = 0;
		// A header line with no colon would make indexOf give -1 and substring throw; the accept
		// loop's catch then drops the connection.
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			String name = h.substring(0, h.indexOf(':')).trim();
			String value = h.substring(h.indexOf(':') + 1).trim();
			cookie = name.equalsIgnoreCase("Cookie") ? value : cookie;
			length = name.equalsIgnoreCase("Content-Length") ? Integer.parseInt(value) : length;
		}
		String body = new String(in.readNBytes(length), "UTF-8");
		if (path.equals("/silent")) {
			// Holds the reply back long enough that the client gives up first, which
			// aServerThatNeverAnswersTimesOut expects.
			Thread.sleep(35000);
		}
		// String concatenation turns a missing cookie into the text "null", so a first GET with no
		// cookie and no body echoes "cookie=null;body=".
		String answer = "cookie=" + cookie + ";body=" + body;
		// Only /echo answers 200 and sets sid=abc; every other path, /silent included, answers
		// 404.
		String head = path.equals("/echo") ? "HTTP/1.1 200 OK\r\nSet-Cookie: sid=abc\r\n" : "HTTP/1.1 404 Not Found\r\n";
		s.getOutputStream().write((head + "Date: " + DATE + "\r\nContent-Length: " + answer.length()
				+ "\r\nConnection: close\r\n\r\n" + answer).getBytes("UTF-8"));
	}

	private static String line(InputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		// Stops at a newline or at the end of the stream and drops carriage returns. At the end of
		// the stream it returns what it has, possibly "", which also ends the header loop in
		// answer.
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void getAndPostSendAndStoreCookiesThroughTheHandler() {
		// The first GET carries no cookie; the answer's Set-Cookie must reach the handler under
		// the request URL before the POST can send it back.
		HttpResult first = Request.httpGet(url + "/echo", handler);
		assertEquals(200, first.getStatusCode());
		assertEquals("cookie=null;body=", first.getResult());
		assertEquals("sid=abc", jar.get(url + "/echo"));
		HttpResult post = Request.httpPost(url + "/echo", "{\"a\":1}", handler);
		assertEquals("cookie=sid=abc;body={\"a\":1}", post.getResult());
	}

	@Test
	public void withoutAHandlerTheWebKitCookieStoreIsUsed() {
		// Passing a null handler makes Request fall back to WebKit's store, so the cookie set by
		// the first GET is sent by the second.
		CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
		Request.httpGet(url + "/echo", null);
		assertEquals("sid=abc", CookieManager.getInstance().getCookie(url + "/echo"));
		assertEquals("cookie=sid=abc;body=", Request.httpGet(url + "/echo", null).getResult());
	}

	@Test
	public void anEmptyUrlOrANon200AnswerGivesItsErrorResult() {
		// An empty URL gives status -1 and a null result, while a 404 keeps its status and gives a
		// JSON text whose status field is "400".
		HttpResult empty = Request.httpPost("", "x", handler);
		assertEquals(-1, empty.getStatusCode());
		assertNull(empty.getResult());
		HttpResult missing = Request.httpGet(url + "/missing", handler);
		assertEquals(404, missing.getStatusCode());
		assertTrue(missing.getResult().startsWith("{\"status\":\"400\""));
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() {
		// No status arrives before the client gives up, so the status is -1 and the JSON status
		// field is "401".
		HttpResult result = Request.httpGet(url + "/silent", handler);
		assertEquals(-1, result.getStatusCode());
		assertTrue(result.getResult().startsWith("{\"status\":\"401\""));
	}

	@Test
	public void serverTimeComesFromTheDateHeader() {
		assertEquals(1796119200000L, Request.getNetWorkTime(url + "/echo", handler));
		assertEquals("sid=abc", jar.get(url + "/echo"));
		// Replacing "http" with "nohttp" makes a URL with an unknown scheme, for which no time can
		// be read, and the result is 0.
		assertEquals(0, Request.getNetWorkTime(url.replace("http", "nohttp"), handler));
	}
}
