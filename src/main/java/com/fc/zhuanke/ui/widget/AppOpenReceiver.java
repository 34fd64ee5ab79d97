/*
 * Handles a widget tap that opens a game. If the cached widget data has been cleared, it resets
 * every widget and stops. Otherwise it reports action 9 for the tapped widget and launches the
 * package if it is installed. If the package is not installed, it starts MainActivity in a new
 * task with a widgetData JSON extra that holds the widget id, type, gameId and eventType 7.
 */
package com.fc.zhuanke.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fc.zhuanke.ui.aty.MainActivity;

import sdk.common.core.app.AppUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("zkWidget", "AppOpenReceiver onReceive:" + intent.toString());
        if (TextUtils.isEmpty(SpHelper.getNamed("WidgetPrefer").getString("widgetData", ""))) {
            LogUtils.info("zkWidget", "AppOpenReceiver 检测数据被清除，重置所有小部件UI");
            WidgetHelper.resetAllWidgets(context);
            return;
        }
        // 0 is the default when the extra is missing, and then no action is reported.
        int widgetId = intent.getIntExtra("widgetId", 0);
        int widgetType = intent.getIntExtra("widgetType", 0);
        String pkg = intent.getStringExtra("pkg");
        String gameId = intent.getStringExtra("gameId");
        if (widgetId != 0) {
            WidgetHelper.reportWidgetAction(context, widgetType, new int[]{widgetId}, 9);
        }
        if (AppUtils.isAppInstalled(pkg)) {
            LogUtils.info("zkWidget", "AppOpenReceiver APP已安装，开始打开APP:" + pkg);
            AppUtils.launchApp(context, pkg);
            return;
        }
        LogUtils.info("zkWidget", "AppOpenReceiver APP未安装，打开游戏详情");
        Intent detailIntent = new Intent(context, MainActivity.class);
        JSONObject data = new JSONObject();
        try {
            data.put("widgetId", widgetId);
            data.put("eventType", 7);
            data.put("widgetType", widgetType);
            // gameId may be null, and org.json's put with a null value leaves the gameId key
            // out.
            data.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the JSON holds only the keys added before the failure, and it is still
        // sent.
        detailIntent.putExtra("widgetData", data.toString());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity opens with no check that the JSON was complete.
        context.startActivity(detailIntent);
    }
}
