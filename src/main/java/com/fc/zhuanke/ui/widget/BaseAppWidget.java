/*
 * Base provider for the home-screen widgets. Subclasses supply the normal and empty layouts and a
 * type code; the code here renders types 22 and 24. onUpdate first checks
 * WidgetHelper.isDataClearedNull and, when that is true, resets every widget and returns;
 * otherwise it passes each id to updateWidget. updateWidget reports action 1, reads the cached
 * widgetData JSON from the WidgetPrefer preferences and renders it with GameWidgetUpdater,
 * requesting fresh data when the cache is more than 30 s old. An empty or unparseable cache shows
 * the login tip and requests data.
 */
package com.fc.zhuanke.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fc.zhuanke.model.WidgetData;
import com.fc.zhuanke.utils.TimeUtil;

import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Uses the runtime subclass name, so logs tell the small and big widgets apart.
     */
    private String getLogTag() {
        return getClass().getSimpleName();
    }

    public abstract int getEmptyLayoutId();

    public abstract int getLayoutId();

    public abstract int getWidgetType();

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        WidgetHelper.reportWidgetAction(context, getWidgetType(), new int[]{appWidgetId}, 1);
        // Created with no data; setData supplies it once the cache has been parsed.
        GameWidgetUpdater widgetUpdater = new GameWidgetUpdater(context, appWidgetManager, null);
        String cachedData = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        LogUtils.info("zkWidget", "updateAppWidget() cache data:" + cachedData);
        if (!TextUtils.isEmpty(cachedData)) {
            WidgetData widgetData = JsonUtils.fromJson(cachedData, WidgetData.class);
            if (widgetData != null) {
                long nowSeconds = System.currentTimeMillis() / 1000;
                LogUtils.info("zkWidget", "updateAppWidget() 上一次缓存时间：" + widgetData.time);
                // time is in seconds. With time 1000, a request is made at now 1031 but not at
                // 1030; either way the cached data is rendered below.
                if (nowSeconds > widgetData.time + 30) {
                    LogUtils.info("zkWidget", "updateAppWidget() 现在时间：" + nowSeconds + ",超过30s,开始从服务器请求最新数据");
                    LogUtils.debug("zkWidget", "");
                    WidgetHelper.requestWidgetData(context, getWidgetType(), appWidgetId);
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
                // Views are bound before setData and render, and the render methods need both.
                widgetUpdater.bindViews(appWidgetId, getWidgetType(), remoteViews);
                widgetUpdater.setData(widgetData);
                if (getWidgetType() == 22) {
                    LogUtils.info("zkWidget", "updateAppWidget() 设置数据...");
                    widgetUpdater.renderWidget();
                    return;
                } else if (getWidgetType() == 24) {
                    LogUtils.info("zkWidget", "updateAppWidget() 设置数据...");
                    widgetUpdater.renderLargeWidget();
                    return;
                } else {
                    return;
                }
            }
            LogUtils.info("zkWidget", "updateAppWidget:widgetData 转换为 null，清空数据");
            // The unparseable cache is cleared, so the next update goes straight to the empty
            // branch.
            SpHelper.getNamed("WidgetPrefer").putString("widgetData", "");
        }
        LogUtils.info("zkWidget", "updateAppWidget() 数据为空，设置默认UI");
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), getEmptyLayoutId());
        widgetUpdater.bindViews(appWidgetId, getWidgetType(), emptyViews);
        // The empty layout shows the login tip, then the data is marked null and a fresh request
        // is made.
        widgetUpdater.showLoginTip();
        WidgetHelper.markWidgetDataNull();
        WidgetHelper.requestWidgetData(context, getWidgetType(), appWidgetId);
    }

    /**
     * Type 22 gives WidgetSmall, 24 gives WidgetBig, and any other type gives null.
     */
    public final Class<?> getProviderClass(int widgetType) {
        if (widgetType == 22) {
            return WidgetSmall.class;
        }
        if (widgetType == 24) {
            return WidgetBig.class;
        }
        return null;
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogUtils.debug("zkWidget", getLogTag() + ",onAppWidgetOptionsChanged()");
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i : appWidgetIds) {
            LogUtils.debug("zkWidget", getLogTag() + ",onDeleted() appWidgetId:" + i);
        }
        // One report with action 2 covers all deleted ids together.
        WidgetHelper.reportWidgetAction(context, getWidgetType(), appWidgetIds, 2);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtils.debug("zkWidget", getLogTag() + ",onDisabled()");
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils.debug("zkWidget", getLogTag() + ",onEnabled()");
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetHelper.appendRequestLog("System call api onUpdate() widgetType:" + getWidgetType() + ",widgetId:" + WidgetHelper.formatIds(appWidgetIds) + ",date:" + TimeUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
        LogUtils.debug("zkWidget", getLogTag() + ",onUpdate() appWidgetIds:" + WidgetHelper.formatIds(appWidgetIds));
        ComponentName componentName = new ComponentName(context.getApplicationContext(), getProviderClass(getWidgetType()));
        int[] addedIds = appWidgetManager.getAppWidgetIds(componentName);
        LogUtils.debug("zkWidget", getLogTag() + " onUpdate() already add appWidgetIds:" + WidgetHelper.formatIds(addedIds));
        // When the check is true, the ids passed in are not updated one by one; the reset covers
        // all widgets.
        if (WidgetHelper.isDataClearedNull(context)) {
            LogUtils.debug("zkWidget", "onUpdate() 检查到所有数据被清除，开始重置所有小部件数据...");
            WidgetHelper.resetAllWidgets(context);
            WidgetHelper.markWidgetDataNull();
            LogUtils.debug("zkWidget", "onUpdate() 标记数据为空");
            return;
        }
        // Each id is updated on its own, so each one reports and may request data separately.
        for (int i : appWidgetIds) {
            LogUtils.debug("zkWidget", getLogTag() + " onUpdate() 开始设置id:" + i + " 的数据");
            updateWidget(context, appWidgetManager, i);
        }
    }
}
