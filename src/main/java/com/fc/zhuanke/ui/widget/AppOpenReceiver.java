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

/**
 * Handles a widget tap: opens the game's app if it is installed, otherwise opens MainActivity with
 * the widget and game details.
 */
public class AppOpenReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("zkWidget", "AppOpenReceiver onReceive:" + intent.toString());
        // If the cached widget data is empty, every widget is reset instead of acting on the tap.
        if (TextUtils.isEmpty(SpHelper.getNamed("WidgetPrefer").getString("widgetData", ""))) {
            LogUtils.info("zkWidget", "AppOpenReceiver 检测数据被清除，重置所有小部件UI");
            WidgetHelper.resetAllWidgets(context);
            return;
        }
        int intExtra = intent.getIntExtra("widgetId", 0);
        int intExtra2 = intent.getIntExtra("widgetType", 0);
        String stringExtra = intent.getStringExtra("pkg");
        String stringExtra2 = intent.getStringExtra("gameId");
        // A missing widgetId reads as 0, and such taps are not reported.
        if (intExtra != 0) {
            WidgetHelper.reportWidgetAction(context, intExtra2, new int[]{intExtra}, 9);
        }
        if (AppUtils.isAppInstalled(stringExtra)) {
            LogUtils.info("zkWidget", "AppOpenReceiver APP已安装，开始打开APP:" + stringExtra);
            AppUtils.launchApp(context, stringExtra);
            return;
        }
        LogUtils.info("zkWidget", "AppOpenReceiver APP未安装，打开游戏详情");
        Intent intent2 = new Intent(context, MainActivity.class);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("widgetId", intExtra);
            jSONObject.put("eventType", 7);
            jSONObject.put("widgetType", intExtra2);
            // stringExtra2 may be null, and org.json's put with a null value leaves the gameId key
            // out.
            jSONObject.put("gameId", stringExtra2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent2.putExtra("widgetData", jSONObject.toString());
        // 268435456 is FLAG_ACTIVITY_NEW_TASK (0x10000000), which is required to start an activity
        // from a receiver's context.
        intent2.setFlags(268435456);
        context.startActivity(intent2);
    }
}
