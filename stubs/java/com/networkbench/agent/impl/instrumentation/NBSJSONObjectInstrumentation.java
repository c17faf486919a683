package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

/** Pass-through stand-in of the APM SDK's JSON instrumentation. */
public class NBSJSONObjectInstrumentation {

	public static String toString(JSONObject json) {
		return json.toString();
	}
}
