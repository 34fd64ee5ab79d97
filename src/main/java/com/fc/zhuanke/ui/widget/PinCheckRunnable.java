/*
 * Runs on the main thread after the pin request's delay and answers the waiting JS pin callback.
 * It compares the current widget count of the requested type with the snapshot pinWidget took: a
 * changed count answers result 1, an equal count answers result 0. It then clears the callback so
 * onPinCallback won't answer again.
 */
package com.fc.zhuanke.ui.widget;

import android.content.ComponentName;

class PinCheckRunnable implements Runnable {
    final PinTimerTask timerTask;

    PinCheckRunnable(PinTimerTask task) {
        timerTask = task;
    }

    @Override
    public void run() {
        if (WidgetHelper.pinCallback != null) {
            try {
                int[] currentIds = timerTask.manager.getAppWidgetIds(new ComponentName(timerTask.context, WidgetHelper.widgetClassFor(24)));
                if (timerTask.widgetType == 22) {
                    currentIds = timerTask.manager.getAppWidgetIds(new ComponentName(timerTask.context, WidgetHelper.widgetClassFor(22)));
                }
                if (WidgetHelper.pinnedWidgetIds.length != currentIds.length) {
                    WidgetHelper.pinCallback.respond("{\"result\":1}");
                } else {
                    WidgetHelper.pinCallback.respond("{\"result\":0}");
                }
                WidgetHelper.pinCallback = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
