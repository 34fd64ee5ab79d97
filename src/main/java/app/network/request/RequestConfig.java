/*
 * Immutable settings for RequestManager, built through a Builder that starts from defaults: one
 * thread, a pool size of five, FIFO queueing and two retries. The Builder creates its executor in
 * its constructor from those defaults, and it offers no setters for them, so those are the values
 * the executor gets.
 */
package app.network.request;

import android.content.Context;

import app.thread.pool.QueueType;
import app.thread.pool.ThreadPools;

import java.util.concurrent.Executor;

public class RequestConfig {

    public static class Builder {
        // 请求地址后缀
        private String suffix;
        // 线程池
        private Executor executor = null;
        // 线程数量
        private int threadCount = 1;
        // 池子大小
        private int poolSize = 5;
        // 重试次数
        private int retries = 2;
        // 队列策略
        private QueueType queueType = QueueType.FIFO;
        // 上下文对象
        private Context context;

        public Builder(Context context) {
            // Only the application context is kept, so the config holds no reference to the
            // Activity or Service passed in.
            this.context = context.getApplicationContext();
            this.executor = ThreadPools.create(threadCount, poolSize, queueType);
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }

        public Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder setRetries(int retries) {
            // Values outside 0 to 2 are ignored and the previous value stays; for example,
            // setRetries(5) leaves retries at 2.
            if (retries >= 0 && retries <= 2) {
                this.retries = retries;
            }
            return this;
        }
    }

    /**
     * Package-private, so RequestManager reads the executor and suffix directly.
     */
    final Context context;
    final Executor executor;
    final String suffix;
    final int maxRetries;

    public RequestConfig(Builder builder) {
        context = builder.context;
        executor = builder.executor;
        suffix = builder.suffix;
        maxRetries = builder.retries;
    }
}
