/*
 * A lazily created singleton queues Runnables on one background thread, so tasks run one at a time
 * in the order they were submitted. The executor can be replaced by a new single-thread executor,
 * either at once with shutdownNow or gradually with shutdown. Tasks submitted after that go to the
 * new thread.
 */
package com.welnovik.heydo.tools;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    public static AsyncExecutor instance = null;
    private ExecutorService executor;

    private AsyncExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static AsyncExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncExecutor();
        }
        return instance;
    }

    public void execute(Runnable logic) {
        Logger.getInstance().info("call execute Runnable task");
        executeRestarting(logic, false);
    }

    /**
     * When forceRestartExecutor is true, shutdownNow tries to interrupt the running task and drops
     * queued ones before logic goes to a fresh thread. A null logic is ignored.
     */
    public synchronized void executeRestarting(Runnable logic, boolean forceRestartExecutor) {
        if (this.executor != null) {
            if (forceRestartExecutor) {
                this.executor.shutdownNow();
                this.executor = null;
                this.executor = Executors.newSingleThreadExecutor();
            }
            if (logic != null && !this.executor.isShutdown()) {
                this.executor.execute(logic);
            }
        }
    }

    public synchronized void reset() {
        if (this.executor != null) {
            Log.i("asyncHelper", "关闭执行的任务");
            // With shutdown, tasks already queued still finish on the old thread, while new
            // submissions go to the replacement created next.
            this.executor.shutdown();
            this.executor = null;
            this.executor = Executors.newSingleThreadExecutor();
        }
    }
}
