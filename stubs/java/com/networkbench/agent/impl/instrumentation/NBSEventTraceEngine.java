package com.networkbench.agent.impl.instrumentation;

import android.view.View;

/** Pass-through stand-in of the APM SDK's click tracing: records nothing. */
public class NBSEventTraceEngine {

	public static void onClickEventEnter(View view, Object listener) {
	}

	public static void onClickEventExit() {
	}
}
