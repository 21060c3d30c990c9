// Stand-in for the login SDK's task coordinator: runs an AsyncTask on the shared thread pool.
package com.ali.user.mobile.coordinator;

import android.os.AsyncTask;

public class CoordinatorWrapper<Params> {

    @SafeVarargs
    public final void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
