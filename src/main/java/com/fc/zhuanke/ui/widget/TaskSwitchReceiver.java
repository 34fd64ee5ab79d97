/*
 * Handles a task-switch broadcast from a widget. It first confirms that the widgetId in the intent
 * belongs to the provider class for widgetType, and only then reports action 6 and rebinds that
 * widget's views from the cached WidgetData. Type 22 advances with advanceTask and type 24 with
 * advanceTaskSimple. The cache timestamp then decides whether fresh data is requested from the
 * server or the widget is only refreshed after a delay. An empty cache resets all widgets instead.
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

/**
 * 任务切换，刷新前处理
 * 1. 广播回来，上报切换事件
 * 2. 按小部件类型切换任务
 * 3. 检测下小部件列表总数据是否在30s以内，如果没有，则开始向服务器请求
 * 4. 在30s以内，则只刷新小部件
 */
public class TaskSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int widgetType = intent.getIntExtra("widgetType",0);
        int widgetId = intent.getIntExtra("widgetId",0);
        LogUtils.log("zkWidget","TaskSwitchReceiver widgetType:"+widgetType+",widgetId:"+widgetId);
        // checkId stays false for an id the provider no longer hosts; such a broadcast is logged
        // but causes no report and no update.
        boolean checkId = false;
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        if (appWidgetManager != null) {
            // widgetClassFor maps the type to the provider class whose hosted ids are searched
            // below.
            ComponentName componentName = new ComponentName(context, WidgetHelper.widgetClassFor(widgetType));
            int[] ids = appWidgetManager.getAppWidgetIds(componentName);//获取到对应的 WidgetProvider 持有的 AppWidgetHost 所包含的所有 appWidgetId
            if (ids != null) {
                for (int id : ids) {
                    if (id == widgetId) {
                        checkId = true; break;
                    }
                }
            }
            if (checkId){
                WidgetHelper.reportWidgetAction(context,widgetType, new int[]{widgetId},6);
            }
            LogUtils.log("zkWidget","TaskSwitchReceiver checkId:"+(checkId? "true":"false"));
            // A layout id of 0 from layoutForType skips rebinding even for a known id.
            if (checkId && WidgetHelper.layoutForType(widgetType) != 0) {
                RemoteViews views = new RemoteViews(context.getPackageName(),WidgetHelper.layoutForType(widgetType));
                SpHelper sp = SpHelper.getNamed("WidgetPrefer");
                //从sharedPrefs里面取出data
                String widgetData = sp.getString("widgetData", "");
                if (TextUtils.isEmpty(widgetData)){
                    WidgetHelper.resetAllWidgets(context);
                }else {
                    // If parsing returns null, handling ends without a reset, a request or a
                    // refresh.
                    WidgetData data = JsonUtils.fromJson(widgetData, WidgetData.class);
                    if (data != null) {
                        GameWidgetUpdater updater = new GameWidgetUpdater(context, appWidgetManager, data);
                        updater.bindViews(widgetId, widgetType,views);
                        // Any type other than 22 or 24 binds views without advancing the task, but
                        // still goes through the freshness check below.
                        if (widgetType == 22){//小部件
                            updater.advanceTask();//开始迭代
                        }else if (widgetType == 24){//大部件
                            updater.advanceTaskSimple();//开始迭代
                        }
                        long nowSeconds = System.currentTimeMillis() / 1000; //当前时间（秒）
                        LogUtils.log("zkWidget","GameSwitchReceiver() \u4e0a\u4e00\u6b21\u7f13\u5b58\u65f6\u95f4\uff1a"+data.time);
                        // data.time is compared in seconds. For example, with time 1000, a switch
                        // at second 1031 requests new data, while one at second 1030 only
                        // schedules a delayed refresh.
                        if (nowSeconds > (data.time + 30)){//超过30s，重新向服务器请求数据
                            LogUtils.log("zkWidget","GameSwitchReceiver() \u73b0\u5728\u65f6\u95f4\uff1a"+nowSeconds+",\u8d85\u8fc730s,\u5f00\u59cb\u4ece\u670d\u52a1\u5668\u8bf7\u6c42\u6700\u65b0\u6570\u636e");
                            WidgetHelper.requestWidgetData(context,widgetType,widgetId);
                        }else {
                            WidgetHelper.refreshWidgetDelayed(context,widgetType,widgetId);
                        }
                    }
                }
            }
        }else {
            LogUtils.log("zkWidget","TaskSwitchReceiver appWidgetManager is null");
        }
    }

}
