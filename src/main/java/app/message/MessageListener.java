/*
 * Receives the four fields of each message the dispatcher delivers.
 */
package app.message;

public interface MessageListener {
    void onMessage(int what, int arg1, int arg2, Object obj);
}
