/*
 * Handles a widget's load request. If WidgetHelper.isLoggedIn returns false, every widget is
 * reset. Otherwise it checks the widget id and type, reports action 13 when from is 1, and then
 * requests fresh data or schedules a delayed refresh, depending on how old the cached widgetData
 * is.
 */
package com.fc.zhuanke.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fc.zhuanke.model.WidgetData;

import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

public class LoadDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("zkWidget", "LoadDataReceiver onReceive:" + intent.toString());
        if (!WidgetHelper.isLoggedIn()) {
            LogUtils.info("zkWidget", "LoadDataReceiver 检测数据被清除，重置所有小部件UI");
            WidgetHelper.resetAllWidgets(context);
            return;
        }
        int widgetId = intent.getIntExtra("widgetId", 0);
        int widgetType = intent.getIntExtra("widgetType", 0);
        // Defaults to 2 when the extra is missing, so only an explicit 1 is reported.
        int from = intent.getIntExtra("from", 2);
        // 0 is the default for a missing extra, so a request without both values is ignored.
        if (widgetId == 0 || widgetType == 0) {
            return;
        }
        if (from == 1) {
            WidgetHelper.reportWidgetAction(context, widgetType, new int[]{widgetId}, 13);
        }
        String cachedData = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        // An empty cache (the widget shows the "点我加载" tip) requests the data; an unparseable
        // one does nothing here.
        if (!TextUtils.isEmpty(cachedData)) {
            WidgetData widgetData = JsonUtils.fromJson(cachedData, WidgetData.class);
            if (widgetData != null) {
                long nowSeconds = System.currentTimeMillis() / 1000;
                LogUtils.info("zkWidget", "GameSwitchReceiver() 上一次缓存时间：" + widgetData.time);
                // time is in seconds. With time 500, now 531 requests fresh data, while now 520
                // schedules a delayed refresh instead.
                if (nowSeconds > widgetData.time + 30) {
                    LogUtils.info("zkWidget", "GameSwitchReceiver() 现在时间：" + nowSeconds + ",超过30s,开始从服务器请求最新数据");
                    WidgetHelper.requestWidgetData(context, widgetType, widgetId);
                } else {
                    WidgetHelper.refreshWidgetDelayed(context, widgetType, widgetId);
                }
            }
        } else {
            WidgetHelper.requestWidgetData(context, widgetType, widgetId);
        }
    }
}
