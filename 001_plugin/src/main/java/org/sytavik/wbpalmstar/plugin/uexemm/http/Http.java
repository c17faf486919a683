/*
 * Sets how the plugin's HTTPS connections judge the server. setCheckTrustCert flips one
 * process-wide switch, and configure reads it for each connection, so the switch must be set
 * before a connection is configured. With the switch off, the connection gets a trust manager and
 * a hostname verifier that accept anything; these and any client keys go into one TLS context
 * whose socket factory the connection then uses.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * How the plugin's HTTPS connections treat the server's certificate: checked against the
 * system's trust store, or, with the app's certificate switch off, taken as it is.
 */
public class Http {

	private static boolean sCheckTrustCert = true;

	public static void setCheckTrustCert(boolean check) {
		sCheckTrustCert = check;
	}

	/** Gives the connection the client keys, if any, and the trust the switch says. */
	static void configure(HttpsURLConnection conn, KeyManager[] keys) throws Exception {
		TrustManager[] trust = null;
		if (!sCheckTrustCert) {
			trust = new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
			conn.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		// With no keys and the switch on, the connection keeps its default socket factory and so
		// the system's checks.
		if (keys != null || trust != null) {
			SSLContext context = SSLContext.getInstance("TLS");
			// A null array makes init use the platform's default for that side, e.g. default trust
			// when only keys are given.
			context.init(keys, trust, null);
			conn.setSSLSocketFactory(context.getSocketFactory());
		}
	}
}
