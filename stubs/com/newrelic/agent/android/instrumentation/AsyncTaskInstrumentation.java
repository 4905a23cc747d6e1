// Stand-in for the New Relic Android agent, which is not served: executes the task as AsyncTask.execute does, traces nothing.
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

public final class AsyncTaskInstrumentation {

    private AsyncTaskInstrumentation() {
    }

    // The task is taken as AsyncTask<?,?,?> so that callers holding a wildcard or raw task type can pass
    // their parameter array; P still makes a single vararg element arrive in an array of its own type.
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <P> AsyncTask execute(AsyncTask<?, ?, ?> task, P... params) {
        return ((AsyncTask<P, ?, ?>) task).execute(params);
    }
}
