package app.thread.pool;

/** Order in which a pool takes its waiting tasks. */
public enum QueueType {
    FIFO,
    LIFO
}
