/*
 * Sends GET and POST requests and reads the server time over HttpURLConnection. Before each
 * request it attaches the stored cookie, and after each response it saves the cookie headers.
 * Cookies go through a caller-supplied CookieHandler, or through the shared WebView CookieManager
 * when the handler is null. Connections come from getHttpConnectionEx with 30-second timeouts. No
 * method throws to its caller: httpGet and httpPost fall back to fixed JSON error bodies, and
 * getNetWorkTime returns 0 or the device clock.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.platform.certificates.Http;

@NBSInstrumented
public class Request {

	private static final String HTTP_SCHEME = "http://";
	private static final String HTTPS_SCHEME = "https://";

	private static final String TAG = "PunchHttp";

	public static final String COOKIE = "Cookie";
	public static final String COOKIE2 = "Cookie2";
	public static final String SET_COOKIE = "Set-Cookie";
	public static final String SET_COOKIE2 = "Set-Cookie2";

	/**
	 * When true, getHttpConnectionEx returns null for every https URL, which httpGet and httpPost
	 * report as STATUS_400.
	 */
	private static boolean mIsCertificate = false;
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	public static final String KEY_HEADER_APPID = "x-mas-app-id";
	public static final String KEY_HEADER_VERIFYAPP = "appverify";
	private static final int TIME_OUT = 1000 * 30;
	/**
	 * STATUS_400 is returned for a non-200 response, a null connection or most exceptions.
	 * STATUS_401 is returned when the exception message ends with "timed out".
	 */
	private static final String STATUS_400 = "{\"status\":\"400\",\"msg\":{\"message\":\"请检查网络连接\"}}";
	private static final String STATUS_401 = "{\"status\":\"401\",\"msg\":{\"message\":\"网络超时\"}}";

	/**
	 * 获取服务器时间
	 */
	public static long getNetWorkTime(String url, CookieHandler ch) {
		// Returns the response Date header in milliseconds, which getDate gives as 0 when the
		// header is absent. A socket timeout falls back to the device clock. Any other failure
		// returns 0, including a null connection, which throws on first use and lands in the
		// generic catch.
		long ld = 0;
		HttpURLConnection conn = null;
		try {
			conn = getHttpConnectionEx(url);
			String cookie = getCookie(url, ch);
			if (cookie != null) {
				conn.setRequestProperty(COOKIE, cookie);
			}
			// These 5-second timeouts replace the 30-second ones set by getHttpConnectionEx.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			ld = conn.getDate();
			Map<String, List<String>> headers = conn.getHeaderFields();
			handleCookie(url, headers, ch);
			BDebug.i(TAG, "network time is " + ld);
		} catch (SocketTimeoutException e) {
			BDebug.w("getNetWorkTime", e.getMessage());
			Date d = new Date();
			ld = d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ld;
	}

	/**
	 * get请求
	 */
	public static HttpResult httpGet(String url, CookieHandler ch) {
		// A status of -1 with a null body means an empty URL, and -1 with STATUS_400 or STATUS_401
		// means no response arrived. A non-200 response keeps its real code, but its body is
		// replaced by STATUS_400, so the status code, not the body, tells the outcomes apart.
		HttpResult httpResult = null;
		if (url == null || url.length() == 0) {
			BDebug.e(TAG, "httpGet, url is null");
			return new HttpResult(-1, null);
		}
		HttpURLConnection conn = getHttpConnectionEx(url);
		if (conn == null) {
			return new HttpResult(-1, STATUS_400);
		}
		String cookie = getCookie(url, ch);
		if (cookie != null) {
			conn.setRequestProperty(COOKIE, cookie);
		}
		try {
			conn.setRequestMethod(METHOD_GET);
			int resCode = conn.getResponseCode();
			String result;
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				result = InputStreamUtils.InputStreamTOString(is, "UTF-8");
			} else {
				result = STATUS_400;
			}
			httpResult = new HttpResult(resCode, result);
			Map<String, List<String>> headers = conn.getHeaderFields();
			handleCookie(url, headers, ch);
			BDebug.d(TAG, resCode + " " + result);
		} catch (Exception e) {
			BDebug.e(TAG, "httpGet exception, e = " + e.getMessage());
			// Timeouts are recognised by the text of the exception message, not by its type.
			if(e.getMessage() != null && e.getMessage().endsWith("timed out")){
				httpResult = new HttpResult(-1, STATUS_401);
			}else{
				httpResult = new HttpResult(-1, STATUS_400);
			}
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return httpResult;
	}

	/**
	 * post请求
	 */
	public static HttpResult httpPost(String url, String data, CookieHandler ch) {
		// Works like httpGet but sends data as the request body with JSON Accept and Content-Type
		// headers. A null data throws inside the try and yields -1 with STATUS_400.
		HttpResult httpResult = null;
		if (url == null || url.length() == 0) {
			BDebug.e(TAG, "httpPost, url is null");
			return new HttpResult(-1, null);
		}
		HttpURLConnection conn = getHttpConnectionEx(url);
		if (conn == null) {
			return new HttpResult(-1, STATUS_400);
		}
		conn.addRequestProperty("Accept", "application/json");
		conn.addRequestProperty("Content-Type", "application/json; charset=UTF-8");
		String cookie = getCookie(url, ch);
		if (cookie != null) {
			conn.setRequestProperty(COOKIE, cookie);
		}
		try {
			conn.setRequestMethod(METHOD_POST);
			// setDoOutput must come before getOutputStream, and the body must be written before
			// getResponseCode sends the request.
			conn.setDoOutput(true);
			byte[] requestStringBytes = data.getBytes();
			OutputStream os = conn.getOutputStream();
			os.write(requestStringBytes, 0, requestStringBytes.length);
			os.flush();
			int resCode = conn.getResponseCode();

			String result;
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				result = InputStreamUtils.InputStreamTOString(is, "UTF-8");
			} else {
				result = STATUS_400;
			}
			BDebug.d(TAG, "httpPost result:" + result);
			httpResult = new HttpResult(resCode, result);
			Map<String, List<String>> headers = conn.getHeaderFields();
			handleCookie(url, headers, ch);
		} catch (Exception e) {
			BDebug.e(TAG, "httpPost exception, e = " + e.getMessage());
			if(e.getMessage() != null && e.getMessage().endsWith("timed out")){
				httpResult = new HttpResult(-1, STATUS_401);
			}else{
				httpResult = new HttpResult(-1, STATUS_400);
			}
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return httpResult;
	}

	/**
	 * Holds the HTTP status, or -1 when no response arrived, together with the body text or one of
	 * the fixed error strings.
	 */
	public static class HttpResult {

		private int statusCode;
		private String result;

		public HttpResult(int statusCode, String result) {
			super();
			this.statusCode = statusCode;
			this.result = result;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

	}

	/**
	 * 获取连接
	 */
	public static HttpURLConnection getHttpConnectionEx(String url) {
		// https URLs go through Http.getHttpsURLConnection and all other URLs through the
		// instrumentation wrapper, both with 30-second timeouts. Any exception is swallowed and
		// null is returned, including for a null URL, which reaches new URL in the else branch.
		// That null return is why the callers test for null.
		HttpURLConnection conn = null;
		try {
			if (url != null && url.startsWith(HTTPS_SCHEME)) {
				if (mIsCertificate) {
					return conn;
				}
				URL urlRef = new URL(url);
				conn = Http.getHttpsURLConnection(urlRef);
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
			} else {
				URL urlRef = new URL(url);
				conn = (HttpURLConnection) NBSInstrumentation.openConnection(urlRef.openConnection());
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * For each of Set-Cookie, Cookie and Cookie2, the exact header name is tried first, and the
	 * lowercase name only when the exact one is missing. Each value is stored separately for
	 * inUrl.
	 */
	private static void handleCookie(String inUrl, Map<String, List<String>> headers, CookieHandler ch) {
		if (headers != null) {
			List<String> setCookies = headers.get(SET_COOKIE);
			if (setCookies != null) {
				for (String v : setCookies) {
					setCookie(inUrl, v, ch);
				}
			} else {
				List<String> lowerCaseSetCookies = headers.get(SET_COOKIE.toLowerCase());
				if (lowerCaseSetCookies != null) {
					for (String v : lowerCaseSetCookies) {
						setCookie(inUrl, v, ch);
					}
				}
			}
			// Cookie headers found in the response are stored the same way as Set-Cookie values.
			List<String> cookies = headers.get(COOKIE);
			if (cookies != null) {
				for (String v : cookies) {
					setCookie(inUrl, v, ch);
				}
			} else {
				List<String> lowerCaseCookies = headers.get(COOKIE.toLowerCase());
				if (lowerCaseCookies != null) {
					for (String v : lowerCaseCookies) {
						setCookie(inUrl, v, ch);
					}
				}
			}
			List<String> cookies2 = headers.get(COOKIE2);
			if (cookies2 != null) {
				for (String v : cookies2) {
					setCookie(inUrl, v, ch);
				}
			} else {
				List<String> lowerCaseCookies2 = headers.get(COOKIE2.toLowerCase());
				if (lowerCaseCookies2 != null) {
					for (String v : lowerCaseCookies2) {
						setCookie(inUrl, v, ch);
					}
				}
			}
		}
	}

	/**
	 * A null result means no cookie is stored, and the callers then send no Cookie header.
	 */
	public static String getCookie(String inUrl, CookieHandler ch) {
		String cookie;
		if (ch == null) {
			BDebug.i("PunchZymobi", "use default webkit cookieManager!");
			cookie = CookieManager.getInstance().getCookie(inUrl);
		} else {
			cookie = ch.getCookie(inUrl);
		}
		return cookie;
	}

	/**
	 * Null values are ignored. With the default store, sync runs after every single write.
	 */
	public static void setCookie(String inUrl, String value, CookieHandler ch) {
		if (value != null) {
			if (ch == null) {
				BDebug.i("PunchZymobi", "use default webkit cookieManager!");
				CookieManager.getInstance().setCookie(inUrl, value);
				CookieSyncManager.getInstance().sync();
			} else {
				ch.setCookie(inUrl, value);
			}
		}
	}

	/**
	 * When an instance is passed, both reads and writes bypass the WebView CookieManager.
	 */
	public interface CookieHandler {

		public void setCookie(String inUrl, String value);

		public String getCookie(String inUrl);

	}
}
