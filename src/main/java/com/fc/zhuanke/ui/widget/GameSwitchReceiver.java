/*
 * Switches the game shown on one widget. The intent's widgetId must be one of the ids currently
 * placed for that type's provider; if it is, action 14 is reported. For a type with a known layout
 * and a non-empty cache, the chosen gameId is saved under a per-widget key and the widget is
 * re-rendered from the cached widgetData. Fresh data is then requested if the cache is more than
 * 30 s old; otherwise a delayed refresh is scheduled. With an empty cache every widget is reset.
 */
package com.fc.zhuanke.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fc.zhuanke.model.WidgetData;

import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

public class GameSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int widgetType = intent.getIntExtra("widgetType", 0);
        int widgetId = intent.getIntExtra("widgetId", 0);
        String gameId = intent.getStringExtra("gameId");
        LogUtils.info("zkWidget", "GameSwitchReceiver widgetType:" + widgetType + ",widgetId:" + widgetId + ",gameId:" + gameId);
        // Without the manager no ids can be checked, so the switch is dropped.
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        if (appWidgetManager == null) {
            LogUtils.info("zkWidget", "TaskSwitchReceiver appWidgetManager is null");
            return;
        }
        boolean checkId = false;
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetHelper.widgetClassFor(widgetType)));
        if (appWidgetIds != null) {
            // The loop only looks for membership; a widgetId of 0 or an id placed for another type
            // never matches.
            for (int i : appWidgetIds) {
                if (i == widgetId) {
                    checkId = true;
                }
            }
        }
        if (checkId) {
            WidgetHelper.reportWidgetAction(context, widgetType, new int[]{widgetId}, 14);
        }
        LogUtils.info("zkWidget", "GameSwitchReceiver checkId:" + (checkId ? "true" : "false"));
        // A layout id of 0 means no layout for the type, so nothing is drawn or saved.
        if (checkId && WidgetHelper.layoutForType(widgetType) != 0) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), WidgetHelper.layoutForType(widgetType));
            String cachedData = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
            if (!TextUtils.isEmpty(cachedData)) {
                // Saved before the cache is parsed, so the choice persists even if parsing fails.
                SpHelper.getNamed("WidgetPrefer").putString(WidgetHelper.gameIdKey(widgetId), gameId);
                WidgetData widgetData = JsonUtils.fromJson(cachedData, WidgetData.class);
                if (widgetData != null) {
                    GameWidgetUpdater gameWidgetUpdater = new GameWidgetUpdater(context, appWidgetManager, widgetData);
                    gameWidgetUpdater.bindViews(widgetId, widgetType, remoteViews);
                    // Other types bind views but render nothing; the age check below still runs.
                    if (widgetType == 22) {
                        gameWidgetUpdater.renderWidget();
                    } else if (widgetType == 24) {
                        gameWidgetUpdater.renderLargeWidget();
                    }
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    LogUtils.info("zkWidget", "GameSwitchReceiver() 上一次缓存时间：" + widgetData.time);
                    // time is in seconds. With time 500, now 531 requests fresh data, while now
                    // 530 schedules the delayed refresh.
                    if (nowSeconds > widgetData.time + 30) {
                        LogUtils.info("zkWidget", "GameSwitchReceiver() 现在时间：" + nowSeconds + ",超过30s,开始从服务器请求最新数据");
                        WidgetHelper.requestWidgetData(context, widgetType, widgetId);
                        return;
                    }
                    WidgetHelper.refreshWidgetDelayed(context, widgetType, widgetId);
                    return;
                }
                // An unparseable cache ends here with no reset, and the cache is left as it is.
                return;
            }
            WidgetHelper.resetAllWidgets(context);
        }
    }
}
