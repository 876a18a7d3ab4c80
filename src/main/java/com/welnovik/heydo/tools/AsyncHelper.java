/*
 * Runs submitted Runnable tasks on one background thread, one at a time in submission order. The
 * single helper is created lazily by getInstance, and each task is logged before it is queued.
 */
package com.welnovik.heydo.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHelper {

    public static AsyncHelper asyncHelper = null;

    private ExecutorService asyncHelperExecutor = null;

    private AsyncHelper(){

        // A single-thread executor means a task starts only after the previous one has finished.
        asyncHelperExecutor = Executors.newSingleThreadExecutor();

    }

    public static AsyncHelper getInstance(){

        if(asyncHelper == null)
        {
            asyncHelper = new AsyncHelper();

        }
        return asyncHelper;
    }

    public void execute(Runnable task){

        Logger.getInstance().info("call execute Runnable task");
        asyncHelperExecutor.execute(task);

    }
}
