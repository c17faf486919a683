package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

/** Pass-through stand-in of the APM SDK's AsyncTask instrumentation. */
public class NBSAsyncTaskInstrumentation {

	@SafeVarargs
	public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
		return task.execute(params);
	}
}
