package app.message;

public interface MessageListener {
    /**
     * Called on the dispatcher's handler thread with the values given to send.
     */
    void onMessage(int msg, int arg0, int arg1, Object obj);
}
