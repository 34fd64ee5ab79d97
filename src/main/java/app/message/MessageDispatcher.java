/*
 * A process-wide singleton that turns (what, arg1, arg2, obj) values into android.os.Message
 * objects and sends them to its Handler. When the Handler delivers a message, every registered
 * MessageListener is called in registration order. Senders and listeners share only the
 * singleton's listener list. Delivery runs on the thread whose Looper the Handler bound to when
 * the singleton was first created.
 */
package app.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher implements Handler.Callback {
    /**
     * Created on the first getInstance call, which also builds the Handler, so the thread making
     * that call must have a Looper.
     */
    private static MessageDispatcher instance = null;

    private Handler handler = new Handler(this);
    private List<MessageListener> listeners = new ArrayList();

    private MessageDispatcher() {

    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void sendEmpty(int what) {
        send(what, 0, 0, null);
    }

    public void send(int what, int arg1, int arg2, Object info) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public void addListener(MessageListener listener) {
        // Listeners are compared with equals, so a listener added twice still receives each
        // message once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returning true tells the Handler the message is consumed after all listeners have run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int len;
        if (listeners != null) {
            // A copy, so a listener may remove itself or others while it is called.
            List<MessageListener> current = new ArrayList(listeners);
            len = current.size();
            for (int i=0; i<len; i++) {
                MessageListener l = current.get(i);
                l.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
        return true;
    }
}
