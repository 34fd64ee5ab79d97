/*
 * Handles a widget tap in an activity that never shows a layout. It reads the cached widget
 * payload from the "WidgetPrefer" store, and if that payload is empty it resets every widget
 * instead of acting on the tap. Otherwise it reports the tap, then either launches the package
 * named in the launching intent or, when that package is not installed, opens MainActivity with a
 * JSON payload describing the widget and game. In each case the activity finishes itself once
 * handling is done.
 */
package com.fc.zhuanke.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fc.zhuanke.ui.aty.MainActivity;

import sdk.common.core.app.AppUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小部件点击后打开的Activity，处理完点击逻辑后直接finish
 */
public class OpenAppActivity extends Activity {
    /**
     * 没有setContentView
     */
    @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       LogUtils.log("zkWidget","OpenAppActivity onCreate()");
       // Runs synchronously inside onCreate, so the tap is fully handled before the activity
       // finishes.
       handleWidgetClick();
   }

    /**
     * 部件点击的处理逻辑：
     * 1. 小部件数据被清除，重置所有小部件UI
     * 2. APP已安装，直接打开APP
     * 3. APP未安装，打开游戏详情
     */
    private void handleWidgetClick() {
        SpHelper sp = SpHelper.getNamed("WidgetPrefer");
        String widgetData = sp.getString("widgetData", "");//从sharedPrefs里面取出data
        // An empty cached payload is treated as cleared data: the widgets are reset and the
        // intent's extras are not read at all.
        if (TextUtils.isEmpty(widgetData)){
            LogUtils.log("zkWidget","OpenAppActivity \u68c0\u6d4b\u6570\u636e\u88ab\u6e05\u9664\uff0c\u91cd\u7f6e\u6240\u6709\u5c0f\u90e8\u4ef6UI");
            WidgetHelper.resetAllWidgets(getApplicationContext());
        }else {
            Intent intent = getIntent();
            if (intent != null){
                // Missing extras default to 0 for the two ints and to null for the two strings.
                int widgetId = intent.getIntExtra("widgetId",0);
                int widgetType = intent.getIntExtra("widgetType",0);
                String pkg = intent.getStringExtra("pkg");
                String gameId = intent.getStringExtra("gameId");
                // A widgetId of 0 means the extra was absent, so no report is sent, but opening
                // the app or the detail page still goes ahead.
                if (widgetId != 0){
                    WidgetHelper.reportWidgetAction(getApplicationContext(),widgetType, new int[]{widgetId},9);
                }
                if (AppUtils.isAppInstalled(pkg)){
                    LogUtils.log("zkWidget","AppOpenReceiver APP\u5df2\u5b89\u88c5\uff0c\u5f00\u59cb\u6253\u5f00APP:"+pkg);
                    AppUtils.launchApp(getApplicationContext(),pkg);
                }else {
                    LogUtils.log("zkWidget","AppOpenReceiver APP\u672a\u5b89\u88c5\uff0c\u6253\u5f00\u6e38\u620f\u8be6\u60c5");
                    Intent detailIntent = new Intent(getApplicationContext(), MainActivity.class);
                    JSONObject data = new JSONObject();
                    // A JSONException here is only printed, so the payload is still sent with
                    // whatever fields were added before it.
                    try {
                        data.put("widgetId",widgetId);
                        data.put("eventType", 7);
                        data.put("widgetType", widgetType);//定义小组件的type
                        data.put("gameId", gameId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    detailIntent.putExtra("widgetData",data.toString());
                    // FLAG_ACTIVITY_NEW_TASK is set because the start goes through the application
                    // context rather than through this activity.
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(detailIntent);
                }
            }
        }
        finish();
    }
}
