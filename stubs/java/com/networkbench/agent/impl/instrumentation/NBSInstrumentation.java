package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

/** Pass-through stand-in of the APM SDK's connection instrumentation. */
public class NBSInstrumentation {

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
