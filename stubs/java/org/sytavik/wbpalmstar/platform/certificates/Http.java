package org.sytavik.wbpalmstar.platform.certificates;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in of the engine's HTTPS helper: the platform's own connection and trust store. */
public class Http {

	public static HttpURLConnection getHttpsURLConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
