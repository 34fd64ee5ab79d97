/*
 * Fires on the pin Timer's own thread and only posts a PinCheckRunnable to the main thread,
 * carrying the manager, context and widget type that check needs.
 */
package com.fc.zhuanke.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.fc.zhuanke.utils.MainThreadHandler;

import java.util.TimerTask;

class PinTimerTask extends TimerTask {
    final Context context;
    final AppWidgetManager manager;
    final int widgetType;

    PinTimerTask(AppWidgetManager manager, Context context, int widgetType) {
        this.manager = manager;
        this.context = context;
        this.widgetType = widgetType;
    }

    @Override
    public void run() {
        MainThreadHandler.postOnMain(new PinCheckRunnable(this));
    }
}
