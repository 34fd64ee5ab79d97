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
        // When the extra is missing, -1 is passed to onPinCallback in place of a real widget id.
        // "from" is only logged.
        int mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        String bundleFrom = intent.getStringExtra("from");
        LogUtils.log("zkWidget", "WidgetPinnedReceiver widgetId:"+mAppWidgetId);
        LogUtils.log("zkWidget", "WidgetPinnedReceiver from:"+bundleFrom);
        WidgetHelper.onPinCallback(mAppWidgetId);
    }
}
