// Stand-in for the host platform: makes thread pools and waits for the jobs given to them.
package kd.bos.threads;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadPools {
    private static final ConcurrentLinkedQueue<Future<?>> JOBS = new ConcurrentLinkedQueue<>();

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(Executors.newFixedThreadPool(size, job -> {
            Thread thread = new Thread(job, name);
            thread.setDaemon(true);
            return thread;
        }));
    }

    static void track(Future<?> job) {
        JOBS.add(job);
    }

    public static void awaitAll() throws InterruptedException {
        for (Future<?> job = JOBS.poll(); job != null; job = JOBS.poll()) {
            try {
                job.get();
            } catch (ExecutionException e) {
                System.err.println("background job failed: " + e.getCause());
            }
        }
    }
}
