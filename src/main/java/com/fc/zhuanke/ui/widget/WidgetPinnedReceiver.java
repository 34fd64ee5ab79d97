/*
 * Receives the broadcast sent after a widget is pinned, logs the intent, its widget id and its
 * "from" extra, and passes the id to WidgetHelper.onPinCallback.
 */
package com.fc.zhuanke.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.LogUtils;

public class WidgetPinnedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("zkWidget", "WidgetPinnedReceiver onReceive:"+intent.toString());
        // When the intent lacks EXTRA_APPWIDGET_ID, the value -1 is passed on to onPinCallback
        // unchanged.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        String from = intent.getStringExtra("from");
        LogUtils.log("zkWidget", "WidgetPinnedReceiver widgetId:"+appWidgetId);
        LogUtils.log("zkWidget", "WidgetPinnedReceiver from:"+from);
        WidgetHelper.onPinCallback(appWidgetId);
    }
}
