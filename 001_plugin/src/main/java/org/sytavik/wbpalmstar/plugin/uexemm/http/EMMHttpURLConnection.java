/*
 * Sends the plugin's HTTP requests: form posts whose body comes back as text, and downloads saved
 * to a file. Both go through open, which, for HTTPS, loads a PKCS12 client key from the CA login's
 * certificate or the app's certificate set beforehand through the two setters. It then sets the
 * timeouts, method, content type and app-id header. The request in progress is kept in a shared
 * field so that close can abort it from another thread, and done clears it afterwards.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The plugin's requests to the EMM server: forms posted and files fetched, over HTTPS with the
 * app's or the CA login's client certificate where one is set.
 */
public class EMMHttpURLConnection {

	public static final String KEY_HEADER_APPID = "x-mas-app-id";
	/**
	 * The timeouts are in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Shared by every request; setCertificate must run before any request that needs the app
	 * certificate.
	 */
	private static boolean sIsCertificate;
	private static String sCertPath;
	private static String sCertPwd;
	private static Context sContext;
	private static AppCanCertVO sCaCert;
	/**
	 * The most recently opened connection; it is volatile so that close on another thread sees it.
	 */
	private static volatile HttpURLConnection sConnection;

	/** An answer's body: "" unless the status was 200. */
	public static class HttpResult {
		private final String result;

		HttpResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}
	}

	/** The app's client certificate (PKCS12: a path, or a name in the app's assets). */
	public static void setCertificate(boolean isCertificate, String certPath, String certPwd, Context context) {
		sIsCertificate = isCertificate;
		sCertPath = certPath;
		sCertPwd = certPwd;
		sContext = context;
	}

	/** The user certificate of a CA login. */
	public static void setAppCanCertificate(AppCanCertVO certInfo) {
		sCaCert = certInfo;
	}

	/** Posts params as a form, each key a field; the answer's body is "" on any failure. */
	public static HttpResult sendPostRequestByFrom(Context context, EMMWWidgetData wData, String url,
			JSONObject params, boolean isCaAuth) {
		// -1 stays in the log line when no response code was read.
		int code = -1;
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = open(url, wData, isCaAuth, "POST", "application/x-www-form-urlencoded");
			send(conn, params);
			code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileUtils.copy(conn.getInputStream(), out);
				result = out.toString("UTF-8");
			}
		} catch (Exception e) {
			LogUtils.oe("sendPostRequestByFrom " + url, e);
		} finally {
			done(conn);
		}
		LogUtils.logDebug(true, url + " -> " + code + " " + result);
		return new HttpResult(result);
	}

	/** Saves the answer's body to file; false, and no file, on any failure. */
	public static boolean getNetworkFile(Context context, EMMWWidgetData wData, String url, JSONObject params,
			String contentType, String method, File file) {
		HttpURLConnection conn = null;
		try {
			// Downloads always take the app-certificate branch and never the CA one.
			conn = open(url, wData, false, method, contentType);
			if (params != null) {
				send(conn, params);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileUtils.copy(conn.getInputStream(), new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			LogUtils.oe("getNetworkFile " + url, e);
			// A partial file from a failed transfer is deleted.
			file.delete();
			return false;
		} finally {
			done(conn);
		}
	}

	public static boolean getNetworkFile(Context context, EMMWWidgetData wData, String url, String method, File file) {
		return getNetworkFile(context, wData, url, null, null, method, file);
	}

	/** Ends the request in progress, if any. */
	public static void close() {
		HttpURLConnection conn = sConnection;
		// The field is read and cleared before disconnecting, so the aborted request's done()
		// finds it already reset.
		sConnection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static void done(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
		// The field is cleared only while it still holds this connection, so a newer request
		// opened in the meantime can still be closed.
		if (sConnection == conn) {
			sConnection = null;
		}
	}

	private static HttpURLConnection open(String url, EMMWWidgetData wData, boolean isCaAuth, String method,
			String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			KeyManager[] keys = null;
			// With isCaAuth, the CA user certificate is used if one is set. Otherwise the app
			// certificate is used when enabled, read from a file for an absolute path such as
			// "/sdcard/a.p12" or from the assets by name. With neither, keys stays null.
			if (isCaAuth && sCaCert != null) {
				keys = keys(new FileInputStream(sCaCert.certPath), sCaCert.certPwd);
			} else if (!isCaAuth && sIsCertificate && sCertPath != null) {
				keys = keys(sCertPath.startsWith("/") ? new FileInputStream(sCertPath) : sContext.getAssets().open(sCertPath),
						sCertPwd);
			}
			Http.configure((HttpsURLConnection) conn, keys);
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		if (wData != null) {
			conn.setRequestProperty(KEY_HEADER_APPID, wData.m_appId);
		}
		// Set last, so a setup that throws never becomes current; with overlapping requests, the
		// newest replaces the older one.
		sConnection = conn;
		return conn;
	}

	private static KeyManager[] keys(InputStream cert, String password) throws Exception {
		// A null password loads the store with an empty one, and the same password opens both the
		// store and its keys.
		char[] pwd = password == null ? new char[0] : password.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(cert, pwd);
		cert.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, pwd);
		return factory.getKeyManagers();
	}

	private static void send(HttpURLConnection conn, JSONObject params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			// For example, {"a":"1 2","b":"x&y"} becomes a=1+2&b=x%26y, in the JSONObject's
			// iteration order; a nested value is sent as its JSON text.
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(params.optString(key), "UTF-8"));
		}
		// setDoOutput must come before getOutputStream, which connects.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
	}
}
