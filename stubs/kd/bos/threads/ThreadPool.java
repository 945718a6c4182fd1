// Stand-in for the host platform: a thread pool whose jobs the runner and tests can wait for.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable job) {
        ThreadPools.track(executor.submit(job));
    }
}
