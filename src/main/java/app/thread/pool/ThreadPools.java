/*
 * Builds thread pools whose waiting tasks are taken either oldest-first or newest-first. Idle
 * threads, core ones included, end after 30 seconds.
 */
package app.thread.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    /**
     * threads core workers growing to poolSize; waiting tasks are taken in the queueType order.
     */
    public static ExecutorService create(int threads, int poolSize, QueueType queueType) {
        // ThreadPoolExecutor queues tasks through offer. Redirecting offer to offerFirst puts each
        // new task at the head, so the newest waiting task runs next. Both queue kinds are
        // unbounded, so offer never fails, and threads beyond the core count are never started.
        BlockingQueue<Runnable> queue = queueType == QueueType.LIFO ? new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return offerFirst(runnable);
            }
        } : new LinkedBlockingQueue<Runnable>();
        // ThreadPoolExecutor rejects a maximum below the core size. Taking the max keeps it valid:
        // create(4, 2, ...) gets a maximum of 4.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, Math.max(threads, poolSize), 30, TimeUnit.SECONDS, queue);
        // Core threads also time out, so a pool with no work holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
