/*
 * Shows toasts through one lazily created app-wide instance that holds the context from
 * AppContext. Each show cancels the helper's previous CustomToast and builds a fresh one, so the
 * helper only tracks its latest toast. On SDK 24 and 25, each new toast's internal mTN.mHandler is
 * swapped by reflection for a proxy that catches exceptions thrown while it dispatches messages.
 * The reflected fields are looked up once and cached in static fields.
 */
package app.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.ResourceIds;

import com.fc.tjlib.base.AppContext;

import java.lang.reflect.Field;

public class ToastHelper {
    
    private static ToastHelper instance;
    
    private Context context;
    
    private CustomToast customToast;
    
    private static Field tnField;
    private static Field handlerField;
    private static boolean hookInstalled;
    
    /**
     * Wraps a toast's original handler. Handler's dispatch reaches handleMessage, which forwards
     * to target, and any Exception raised on the way is printed instead of propagating.
     */
    private static class HandlerProxy extends Handler {
        private Handler target;
        public HandlerProxy(Handler target) {
            this.target = target;
        }
        
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if(target != null){
                target.handleMessage(msg);
            }
        }
    }

    private static void hookHandler(Toast toast) {
        if (!needsHook()) {
            return;
        }
        try {
            // The field lookups run only until one pass succeeds. If a lookup throws,
            // hookInstalled stays false and the next toast retries it.
            if(!hookInstalled){
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
                hookInstalled = true;
            }
            Object tn = tnField.get(toast);
            // Every toast has its own TN, so the proxy is installed per toast and wraps that
            // toast's own original handler.
            Handler preHandler = (Handler) handlerField.get(tn);
            Handler handler = new HandlerProxy(preHandler);
            handlerField.set(tn, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean needsHook() {
        int sdk = Build.VERSION.SDK_INT;
        // Only API levels 24 and 25 (Android 7.0 and 7.1) are hooked; on any other level the toast
        // is shown unchanged.
        return sdk == 25 || sdk == 24;
    }

    private ToastHelper() {
        context = AppContext.getContext();
    }
    
    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }
    
    /**
     * 显示Toast
     */
    private void showInternal(String msg, int duration, int imgResId, int layoutResId) {
        try {
            if (customToast != null) {
                // Cancelling first hides a toast still on screen, so a new message replaces it
                // instead of queueing behind it.
                customToast.cancel();
            }
            
            customToast = new CustomToast(context);
            customToast.setDuration(duration);
            customToast.setContent(msg, layoutResId, imgResId);
            // The hook runs after setContent and before show, so the proxy is in place before the
            // toast is shown.
            hookHandler(customToast);
            
            customToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showResText(int msg, int duration) {
        this.showText(context.getResources().getString(msg),
                duration);
    }
    
    public void showText(String msg, int duration) {
        // Plain messages use the fc_view_toast layout, with 0 passed as the image.
        this.showInternal(msg, duration, 0,
                ResourceIds.getInstance().getLayoutId("fc_view_toast"));
    }
    
}
