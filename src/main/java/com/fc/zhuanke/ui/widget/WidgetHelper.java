/*
 * Keeps the app's home-screen widgets of types 22 and 24 in step with server data cached as JSON
 * under "widgetData" in the "WidgetPrefer" preferences. requestWidgetData posts every current
 * widget id and saves the reply, and updateWidgetUI redraws all widgets from that cache.
 * renderWidget and renderWidgetAndFinish draw one widget in its refreshing and finished states
 * around a request. A minute timer triggers periodic reloads. pinWidget asks the launcher to add a
 * widget and answers the JS callback through onPinCallback or a delayed PinTimerTask check, while
 * the report methods post add events and keep already reported ids in a comma-delimited string.
 */
package com.fc.zhuanke.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.base.ZKApplication;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.WidgetData;
import com.fc.zhuanke.utils.MainThreadHandler;
import com.fc.zhuanke.utils.TimeUtil;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.google.gson.Gson;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;

import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 桌面小部件工具类 */
public final class WidgetHelper {
    /**
     * Pending JS reply for pinWidget; onPinCallback and PinCheckRunnable both check it for null,
     * answer, then null it, so whichever runs first is the only one to reply.
     */
    public static JsCallback<String> pinCallback;
    /**
     * Set to true when renderWidget shows the refreshing state, and set back to false by
     * renderWidgetAndFinish or by a successful request.
     */
    public static boolean widgetUpdating;
    /**
     * isPinWidgetSupported checks this first because isRequestPinAppWidgetSupported exists only
     * from API level 26.
     */
    public static final boolean isOreoOrLater(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /** 检测支持添加小部件 */
    public static boolean isPinWidgetSupported(Context context) {
        if (!isOreoOrLater()) {
            return false; // 自 Android 8.0 (Oreo) 起才提供此 API
        }
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        if (appWidgetManager == null) {
            return false;
        }
        return appWidgetManager.isRequestPinAppWidgetSupported();
    }

    /** 加载图标并推送到指定小部件 */
    public static void loadIconAndPush(final int widgetType, final int widgetId, String iconUrl, final boolean gray) {
        // Load failures are ignored, so the widget keeps whatever icon it already shows.
        ImageCache.loadImage(iconUrl, null, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {}

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                if (gray) {
                    pushIconToWidget(widgetType, widgetId, toGrayscale(loadedImage));
                } else {
                    pushIconToWidget(widgetType, widgetId, loadedImage);
                }
            }
        });
    }

    /** 未登录且没有缓存数据时, 重置已存在的桌面小部件 */
    public static void initWidgetsIfEmpty(Context context) {
        // Widgets are touched only when the user is logged out and no cache exists; a login token
        // or a filled cache leaves them alone.
        if (!isLoggedIn()) {
            String data = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
            if (TextUtils.isEmpty(data)) {
                AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
                int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
                int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
                // Null id arrays count as zero, and with no widgets of either type resetAllWidgets
                // is skipped.
                int totalCount = 0;
                if (ids22 != null) {
                    totalCount += ids22.length;
                }
                if (ids24 != null) {
                    totalCount += ids24.length;
                }
                if (totalCount > 0) {
                    resetAllWidgets(context);
                }
            }
        }
    }

    /**
     * Prints the newline-separated trail that appendRequestLog builds up under "widgetReqRecord".
     */
    public static void logRequestRecord(){
        String reqRecord = SpHelper.getDefault().getString("widgetReqRecord", "");
        LogUtils.info("widgetReqRecord", "record:" + reqRecord);
    }

    /** 请求数据 */
    public static void requestWidgetData(Context context, int widgetType, int widgetId) {
        // Every call is logged first, even ones rejected below, so the trail also shows ignored
        // calls.
        appendRequestLog("call api reqWidgetData() widgetType:" + widgetType  + ",widgetId:" + widgetId + ",time:"+ TimeUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
        String token = SpHelper.getDefault().getString("zk_logintoken", "");
        if (TextUtils.isEmpty(token)) {
            LogUtils.info("zkWidget", "reqWidgetData() not login can not req widget data");
            appendRequestLog("call api reqWidgetData() not login");
            return;
        }
        // Only one request runs at a time; calls made while one is in flight are dropped, not
        // queued.
        if (requestInFlight) {
            LogUtils.info("zkWidget", "reqWidgetData() 已发起请求，忽略本次调用");
            appendRequestLog("call api reqWidgetData() req is doing");
            return;
        }
        // Clearing reloadPending cancels the finished render a pending refreshWidgetDelayed would
        // do after its second, because this request's callbacks draw the final state instead.
        reloadPending = false;
        // Shows the cached data as refreshing before the network call. With widgetId 0, as
        // reloadWidgetData passes, renderWidget returns at once.
        renderWidget(context, widgetType, widgetId);
        requestInFlight = true;
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        // Empty defaults let the request go out even when the manager service is missing; the type
        // keys are then simply left out.
        int[] ids22 = new int[0];
        int[] ids24 = new int[0];
        if(manager!=null){
            ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
            ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        }

        // Only non-empty id lists are sent. For example, ids22 [5, 9] and no type 24 widgets gives
        // {desktop_widget_ver: 2, type22: [5,9]}.
        HashMap params = new HashMap();
        params.put("desktop_widget_ver", 2);
        try {
            if(ids22!=null&&ids22.length>0){
                params.put("type22", new JSONArray(ids22));
            }
            if(ids24!=null&&ids24.length>0){
                params.put("type24", new JSONArray(ids24));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appendRequestLog("call api reqWidgetData() exe req...");
        HttpClient2.post(getWidgetServer() + "desktopWidget", params, new HttpCallback() {

            @Override
            public void onFailure(ApiResponse response, RequestTask request) {
                // Failure redraws the requested widget from the old cache with finished false,
                // which also schedules updateRefreshTime two seconds later.
                requestInFlight = false;
                LogUtils.info("zkWidget", "reqWidgetData() 请求失败：" + response.getMessage());

                appendRequestLog("call api reqWidgetData()  onFail:" + response.getMessage());

                renderWidgetAndFinish(context, widgetType, widgetId, false);

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    LogUtils.info("zkWidget", "reqWidgetData() 返回数据：" + response.toString());
                    appendRequestLog("call api reqWidgetData()  success:" + response.toString());
                }
                // Flags are cleared first. The reply is then cached and every existing widget of
                // both types is redrawn from it, not just widgetId.
                requestInFlight = false;
                widgetUpdating = false;
                saveWidgetData(response);
                updateWidgetUI(AppContext.getContext());
            }
        });
    }

    /**
     * Stores all current widget ids of both types as ",3,7," with a millisecond timestamp under
     * "reqAddWidgetRecord". reportWidgetAction later sets fromType 1 for an added id that is
     * missing from this list while the app is in the foreground. With no widgets the ids string
     * stays empty.
     */
    private static void saveAddWidgetRecord(Context context){
        StringBuilder builder = new StringBuilder();
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
        int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        if(ids22!=null){
            for (int id: ids22){
                builder.append(id).append(",");
            }
        }
        if(ids24!=null){
            for (int id: ids24){
                builder.append(id).append(",");
            }
        }

        String ids = builder.toString();
        if(!TextUtils.isEmpty(ids)){
            // The leading comma puts every id between two commas, so a ",7," lookup cannot match
            // inside ",17,".
            ids = "," + ids;
        }

        JSONObject reqInfo = new JSONObject();
        try {
            reqInfo.put("ids", ids);
            reqInfo.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpHelper.getNamed("WidgetPrefer").putString("reqAddWidgetRecord", reqInfo.toString());
    }

    /**
     * Appends one line to the single "widgetReqRecord" string in default preferences, adding a
     * newline only when text already exists so the first entry has no leading blank line.
     */
    public static void appendRequestLog(String content){
        String reqRecord = SpHelper.getDefault().getString("widgetReqRecord", "");
        StringBuilder builder = new StringBuilder(reqRecord);
        if(!TextUtils.isEmpty(reqRecord)){
            builder.append("\n");
        }
        builder.append(content);
        SpHelper.getDefault().putString("widgetReqRecord", builder.toString());
    }

    /**
     * Wraps the parsed reply in a WidgetData with a timestamp in seconds and stores it as Gson
     * JSON under "widgetData". It also overwrites refreshRate, which the running minute timer
     * reads on its next tick.
     */
    public static void saveWidgetData(JSONObject response) {
        try {
            WidgetData.WidgetBean widgetBean = JsonUtils.fromJson(response, WidgetData.WidgetBean.class);
            WidgetData widgetData = new WidgetData();
            widgetData.data = widgetBean;
            // If the parsed bean is null this line throws, and the catch leaves both the cache and
            // refreshRate unchanged.
            refreshRate = widgetBean.refreshRate;
            // Seconds here, unlike the millisecond "time" stored by saveAddWidgetRecord.
            widgetData.time = System.currentTimeMillis() / 1000;

            String json = new Gson().toJson(widgetData);
            LogUtils.info("zkWidget", "saveWidgetData():" + json);
            SpHelper.getNamed("WidgetPrefer").putString("widgetData", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set once by startMinuteTimer and never reset in this class, so the minute timer is created
     * at most once per process.
     */
    private static boolean minuteTimerStarted = false;
    /**
     * One-shot timer for the current pin check; pinWidget replaces it and onPinCallback cancels
     * it.
     */
    public static Timer pinTimer;

    /** 用缓存数据渲染小部件并显示刷新中状态 */
    public static void renderWidget(Context context, int widgetType, int widgetId) {
        // Ids of 0 or less are skipped, so the reloads from reloadWidgetData, which pass 0, draw
        // nothing here.
        if (widgetId <= 0) {
            return;
        }
        // Without cached data there is nothing to show, so a first-ever request shows no
        // refreshing state.
        String dataStr = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }
        WidgetData widgetData = JsonUtils.fromJson(dataStr, WidgetData.class);
        if (widgetData == null) {
            return;
        }
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        if (appWidgetManager == null) {
            return;
        }
        // Type 22 binds the 22 data layout and every other type the 42 data layout; bindViews runs
        // before showRefreshing on the same updater.
        GameWidgetUpdater updater = new GameWidgetUpdater(context, appWidgetManager, widgetData);
        if (widgetType == 22) {
            updater.bindViews(widgetId, 22, new RemoteViews(context.getPackageName(), R.layout.app_widget_22_data));
        } else {
            updater.bindViews(widgetId, 24, new RemoteViews(context.getPackageName(), R.layout.app_widget_42_data));
        }
        widgetUpdating = true;
        updater.showRefreshing();
    }

    /**
     * Guards refreshWidgetDelayed so repeat calls inside its one-second window are ignored.
     */
    private static boolean timerRefreshing;
    /**
     * Set by refreshWidgetDelayed and cleared by requestWidgetData; if it is still set after the
     * second, the delayed runnable draws the finished state itself.
     */
    private static boolean reloadPending;
    /**
     * Example: a call at t=0 with no request following shows the refreshing view until t=1s and
     * then the finished view. If a request starts at t=0.5s, it clears reloadPending and the final
     * view comes from that request's callbacks.
     */
    public static void refreshWidgetDelayed(Context context, int widgetType, int widgetId) {
        if (timerRefreshing) {
            return;
        }
        timerRefreshing = true;
        reloadPending = true;
        renderWidget(context, widgetType, widgetId);

        MainThreadHandler.postOnMainDelayed(new Runnable() {
            public void run() {
                LogUtils.info("zkWidget", "stop loading timer run:" + System.currentTimeMillis() / 1000);
                timerRefreshing = false;
                if (reloadPending) {
                    reloadPending = false;
                    renderWidgetAndFinish(context, widgetType, widgetId, true);
                }
            }
        }, 1000);
    }

    /**
     * The running periodic Timer; startMinuteTimer cancels any older instance before creating a
     * new one.
     */
    private static Timer minuteTimer;
    /**
     * Counts one-minute ticks since the last reload; it is reset to 0 when a reload fires.
     */
    private static long minuteCount = 0;
    /**
     * The tick reloads after refreshRate * 60 ticks; both startMinuteTimer and saveWidgetData set
     * this value.
     */
    private static int refreshRate = 0;

    /**
     * Non-positive intervals return before anything changes, so they neither start a timer nor
     * alter the rate.
     */
    public static void startMinuteTimer(int serverRefreshInterval) {
        if (serverRefreshInterval <= 0) {
            return;
        }
        // The rate is stored before the started check, so a later call with a new interval changes
        // an already running timer, which reads refreshRate on every tick. saveWidgetData also
        // overwrites it from the server data.
        refreshRate = serverRefreshInterval;
        // Nothing here clears minuteTimerStarted, so only the first call creates the timer.
        if(minuteTimerStarted){
            LogUtils.info("zkWidget", "timer 计时器已经启动，当前计时分钟数：" + minuteCount);
            return;
        }
        LogUtils.info("zkWidget","timer 启动计时器");
        minuteTimerStarted = true;
        if (minuteTimer != null) {
            minuteTimer.cancel();
        }
        minuteTimer = new Timer();
        // The first tick runs at once, then every 60 seconds on the Timer's own thread rather than
        // the main thread. Example: refreshRate 2 gives a threshold of 120; the tick at minute k
        // raises the count to k+1, so the first reload fires at minute 119 and then every 120
        // minutes. A refreshRate of 0 makes every tick reload.
        minuteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.info("zkWidget", "timer minuteCount 计数:" + minuteCount);
                minuteCount++;
                if (minuteCount >= refreshRate * 60) {
                    LogUtils.info("zkWidget", "timer minuteCount 累计:" + minuteCount +"，>=" + refreshRate * 60 + ",开始请求最新");
                    minuteCount = 0;
                    // The reload goes through requestWidgetData, so it is dropped when no login
                    // token exists or a request is already in flight.
                    refreshWidgetData();
                }
            }
        }, 0, 60000);
    }

    /** 重新加载数据并渲染 widget */
    static void refreshWidgetData() {
        reloadWidgetData();
    }

    /** 从本地缓存中加载小部件数据, 并渲染, finished:是否是加载完成 */
    public static void renderWidgetAndFinish(Context context, int widgetType, int widgetId, boolean finished) {
        // Same guards as renderWidget: an id of 0 or less, no cache, a null parse result or a
        // missing manager ends the call silently.
        if (widgetId <= 0) {
            return;
        }
        String dataStr = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }
        WidgetData widgetData = JsonUtils.fromJson(dataStr, WidgetData.class);
        if (widgetData == null) {
            return;
        }
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        if (appWidgetManager == null) {
            return;
        }
        final GameWidgetUpdater updater = new GameWidgetUpdater(context, appWidgetManager, widgetData);
        if (widgetType == 22) {
            updater.bindViews(widgetId, 22, new RemoteViews(context.getPackageName(), R.layout.app_widget_22_data));
        } else {
            updater.bindViews(widgetId, 24, new RemoteViews(context.getPackageName(), R.layout.app_widget_42_data));
        }
        // finished true marks a completed refresh; requestWidgetData's failure path passes false.
        updater.updateRefreshStatus(finished);
        // Cleared only after the status is drawn; the early returns above leave the flag as it
        // was.
        widgetUpdating = false;
        if (!finished) {
            // On the failure path the same updater, still holding these bound views and data,
            // updates its refresh time two seconds later on the main thread.
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                public void run() {
                    updater.updateRefreshTime();
                }
            }, 2000);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn through a saturation-0 color matrix;
     * the source bitmap is only read.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return bmpGrayscale;
    }

    /** 推送图标到指定小部件 */
    private static void pushIconToWidget(int widgetType, int widgetId, Bitmap loadedImage) {
        // partiallyUpdateAppWidget merges only the icon into the widget's current views, leaving
        // the rest of the earlier render in place. layoutForType gives 0 for types other than 22
        // and 24.
        AppWidgetManager appWidgetManager = AppContext.getContext().getSystemService(AppWidgetManager.class);
        RemoteViews views = new RemoteViews(AppContext.getContext().getPackageName(), layoutForType(widgetType));
        views.setImageViewBitmap(R.id.gameIcon, loadedImage);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * 获取缓存的数据, 更新到UI
     */
    public static void updateWidgetUI(Context context) {
        // No cache or a null parse leaves every widget untouched.
        String data = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        LogUtils.info("zkWidget", "updateWidgetUI() cache data:" + data);
        if (!TextUtils.isEmpty(data)) {
            WidgetData widgetData = JsonUtils.fromJson(data, WidgetData.class);
            if (widgetData != null) {
                AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);

                int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
                int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
                // 更新type22的
                LogUtils.info("zkWidget", "updateWidgetUI() 开始更新小部件类型" + "22" + "的数据,ids:" + formatIds(ids22));
                if (ids22 != null) {
                    for (int widgetId : ids22) {
                        LogUtils.info("zkWidget", "updateWidgetUI() 开始更新小部件id：" + widgetId + " 的数据");
                        // A fresh updater per widget id, bound before rendering; type 22 calls
                        // renderWidget and type 24 calls renderLargeWidget.
                        GameWidgetUpdater updater = new GameWidgetUpdater(context, manager, widgetData);
                        updater.bindViews(widgetId, 22, new RemoteViews(context.getPackageName(), R.layout.app_widget_22_data));
                        updater.renderWidget();
                    }
                }
                // 更新24里面的
                LogUtils.info("zkWidget", "updateWidgetUI() 开始更新小部件类型" + "24" + "的数据,ids:" + formatIds(ids24));
                if (ids24 != null) {
                    for (int widgetId : ids24) {
                        LogUtils.info("zkWidget", "updateWidgetUI() 开始更新小部件id：" + widgetId + " 的数据");
                        GameWidgetUpdater updater = new GameWidgetUpdater(context, manager, widgetData);
                        updater.bindViews(widgetId, 24, new RemoteViews(context.getPackageName(), R.layout.app_widget_42_data));
                        updater.renderLargeWidget();
                    }
                }
            }
        }
    }

    /** 标记小部件数据为空 */
    public static void markWidgetDataNull() {
        // Sets the flag that isDataClearedNull checks; nothing in this class sets it back to
        // false.
        SpHelper.getNamed("WidgetPrefer").putBoolean("widgetDataIsNull", true);
    }

    /**
     * Snapshots the target type's current ids into pinnedWidgetIds before asking the launcher to
     * pin, so PinCheckRunnable can compare counts later. Any type other than 22 pins the WidgetBig
     * class. The reply is -1 at once when pinning is unsupported; otherwise it is 1 or 0 later,
     * from onPinCallback or PinCheckRunnable.
     */
    public static void pinWidget(Context context, int widgetType, JsCallback<String> callback) {
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName = new ComponentName(context, WidgetBig.class);
        pinnedWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        if (widgetType == 22) {
            componentName = new ComponentName(context, WidgetSmall.class);
            pinnedWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
        }
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {

            // Recorded before the request so reportWidgetAction can tell ids that already existed
            // from the newly added one.
            saveAddWidgetRecord(context);

            // The broadcast to WidgetPinnedReceiver carries from=app. Request code 0 with
            // FLAG_UPDATE_CURRENT makes every pin request reuse the same PendingIntent and refresh
            // its extras.
            Intent intent = new Intent(context, WidgetPinnedReceiver.class);
            intent.putExtra("from", "app");
            intent.setAction("android.appwidget.action.APPWIDGET_PINNED");
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            appWidgetManager.requestPinAppWidget(componentName, null, successCallback);
            // Stored after the request call; an earlier callback that has not yet been answered is
            // replaced.
            pinCallback = callback;
            // Any earlier check timer is cancelled, so only the newest request is checked, once,
            // 800 ms from now.
            if (pinTimer != null) {
                pinTimer.cancel();
                pinTimer = null;
            }
            pinTimer = new Timer();
            pinTimer.schedule(new PinTimerTask(appWidgetManager, context, widgetType), 800);
        } else {
            callback.respond("{\"result\":-1}");
        }
    }

    /**
     * Cancelling the timer first stops a PinTimerTask that has not fired yet. With a waiting
     * callback it answers result 1; otherwise, for example after PinCheckRunnable has already
     * answered, it sends message 60/20 through MessageDispatcher.
     */
    public static void onPinCallback(int appWidgetId) {
        if (pinTimer != null) {
            pinTimer.cancel();
            pinTimer = null;
        }
        if (pinCallback != null) {
            LogUtils.info("zkWidget", "WidgetPinnedReceiver  handler 回调成功");
            pinCallback.respond("{\"result\":1}");
            pinCallback = null;
        } else {
            LogUtils.info("zkWidget", "WidgetPinnedReceiver  js方法 回调成功");
            MessageDispatcher.getInstance().send(60, 20, 0, null);
        }
    }

    /**
     * Ids of the requested type just before the last pin request; PinCheckRunnable compares only
     * its length.
     */
    static int[] pinnedWidgetIds;

    /**
     * 重置所有桌面小部件的内容为未登录的状态
     */
    public static void resetAllWidgets(Context context) {
        // 从 AppWidgetManager 中查询已经存在的 widget id，逐个更新它们；
        // 如果没有任何 widget，则什么都不做
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);

        // Each widget gets its type's layout without the _data suffix and an updater with null
        // data, then showLoginTip.
        int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
        int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        // 更新type22的
        LogUtils.debug("zkWidget","onUpdate() 重置数据：type：22" + "  ids:" + formatIds(ids22));
        if (ids22 != null) {
            for (int widgetId : ids22) {
                GameWidgetUpdater updater = new GameWidgetUpdater(context, manager, null);
                updater.bindViews(widgetId, 22, new RemoteViews(context.getPackageName(), R.layout.app_widget_22));
                updater.showLoginTip();
            }
        }
        // 更新24里面的
        LogUtils.debug("zkWidget","onUpdate() 重置数据：type：24" + "  ids:" + formatIds(ids24));
        if (ids24 != null) {
            for (int widgetId : ids24) {
                GameWidgetUpdater updater = new GameWidgetUpdater(context, manager, null);
                updater.bindViews(widgetId, 24, new RemoteViews(context.getPackageName(), R.layout.app_widget_42));
                updater.showLoginTip();
            }
        }
    }

    /**
     * Finds ids of both types not yet listed in "hasReportAddWidgetIds", appends them to that
     * string and posts them in one report with eventType 1. The string is saved before the post,
     * so a failed post is not retried for those ids by this method.
     */
    public static void reportNewWidgets(Context context) {
        LogUtils.info("zkWidget", "checkNewAddWidgets() 检查是否有未上报过的小部件id...");
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
        int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        LogUtils.info("zkWidget", "checkNewAddWidgets() 小部件类型" + "22" + " 已存在ids:" + formatIds(ids22));
        String hasReportIds = SpHelper.getNamed("WidgetPrefer").getString("hasReportAddWidgetIds", "");
        LogUtils.info("zkWidget", "checkNewAddWidgets() already export ids: " + hasReportIds);
        List<Integer> need22 = new ArrayList<>();
        List<Integer> need24 = new ArrayList<>();
        if (ids22 != null) {
            for (int id : ids22) {
                // Ids are matched as ",id," so id 1 does not match inside ",11,".
                String token = "," + id + ",";
                if (!hasReportIds.contains(token)) {
                    need22.add(id);
                }
            }
        }
        LogUtils.info("zkWidget", "checkNewAddWidgets() 小部件类型" + "24" + " 已存在ids:" + formatIds(ids24));
        if (ids24 != null) {
            for (int id : ids24) {
                String token = "," + id + ",";
                if (!hasReportIds.contains(token)) {
                    need24.add(id);
                }
            }
        }
        if (need22.size() > 0 || need24.size() > 0) {
            LogUtils.info("zkWidget", "checkNewAddWidgets() 有未上报的widgetId，开始上报...");
            StringBuilder newSb = new StringBuilder();
            int[] report22 = null;
            int[] report24 = null;
            if (need22.size() > 0) {
                for (int id : need22) {
                    newSb.append(id).append(",");
                }
                report22 = need22.stream().mapToInt(Integer::intValue).toArray();
            }
            if (need24.size() > 0) {
                for (int id : need24) {
                    newSb.append(id).append(",");
                }
                report24 = need24.stream().mapToInt(Integer::intValue).toArray();
            }
            // 保存到 sp
            String finalReport = "";
            // Example: stored ",3," plus new "7,9," gives ",3,7,9,"; an empty store gives ",7,9,".
            if (!TextUtils.isEmpty(hasReportIds)) {
                finalReport = hasReportIds + newSb.toString();
            } else {
                finalReport = "," + newSb.toString();
            }
            LogUtils.info("zkWidget", "checkNewAddWidgets() save new export ids: " + finalReport);
            SpHelper.getNamed("WidgetPrefer").putString("hasReportAddWidgetIds",finalReport);
            HashMap report = new HashMap();
            report.put("eventType",1);
            try {
                if (report22 != null) {
                    report.put("type22", new JSONArray(report22));
                }
                if (report24 != null) {
                    report.put("type24", new JSONArray(report24));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is ignored and failure only logs.
            HttpClient2.post(getWidgetServer() + "desktopWidget?method=report", report, new HttpCallback() {

                @Override
                public void onFailure(ApiResponse response, RequestTask request) {
                    LogUtils.info("zkWidget", "checkWidgetActionReport() 上报失败：" + response.getMessage());
                }

                @Override
                public void onSuccess(JSONObject response) {}
            });
        }

    }

    /**
     * 检查小部件数据是否被清空：存在多个小部件、未登录、无缓存数据且未标记为空数据
     */
    public static boolean isDataClearedNull(Context context) {
        LogUtils.debug("zkWidget","onUpdate() checkDataIsClearNull()...");
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        int[] ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
        int[] ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        int widgetCount = 0;
        if(ids22!=null){
            widgetCount+=ids22.length;
        }

        if(ids24!=null){
            widgetCount+=ids24.length;
        }

        boolean dataIsNull = SpHelper.getNamed("WidgetPrefer").getBoolean("widgetDataIsNull", false);
        String token = SpHelper.getDefault().getString("zk_logintoken", "");
        String widgetData = SpHelper.getNamed("WidgetPrefer").getString("widgetData", "");
        LogUtils.debug("zkWidget","onUpdate() checkDataIsClearNull() widgetCount:" + widgetCount
            + ",dataIsNull:"+(dataIsNull?"true" : "false") + ", has token:" + (TextUtils.isEmpty(token)?"false":"true") + ",has data:" + (TextUtils.isEmpty(widgetData) ? "false" : "true"));
        // True only when more than one widget exists, no login token is stored, the cache is empty
        // and markWidgetDataNull has not been called. Example: two widgets, logged out, empty
        // cache and the flag false gives true; a single widget gives false.
        return widgetCount > 1 && TextUtils.isEmpty(token) && TextUtils.isEmpty(widgetData) && !dataIsNull;
    }

    /**
     * Posts a widget event only when logged in. For action 1, only widgetIds[0] is checked and
     * recorded in "hasReportAddWidgetIds", so the array must hold at least one id, and an id
     * already listed ends the call. Other actions skip that bookkeeping. Ids are sent under type22
     * or type24 only for those two types.
     */
    public static void reportWidgetAction(Context context, int widgetType, int[] widgetIds, int action) {
        LogUtils.info("zkWidget", "checkWidgetActionReport() widgetType:" + widgetType + ",widgetId:" + formatIds(widgetIds) + ",action:" + action);
        String token = SpHelper.getDefault().getString("zk_logintoken", "");
        if (TextUtils.isEmpty(token)) {
            LogUtils.info("zkWidget", "checkWidgetActionReport() not login can not report");
            return;
        }
        int fromType = 0;
        if (action == 1) {
            String hasReportIds = SpHelper.getNamed("WidgetPrefer").getString("hasReportAddWidgetIds", "");
            String idToken = "," + widgetIds[0] + ",";
            LogUtils.info("zkWidget", "checkWidgetActionReport() action:" + "ActAddWidget" + " already export ids: " + hasReportIds);
            if (hasReportIds.contains(idToken)) {
                LogUtils.info("zkWidget", "checkWidgetActionReport() action:" + "ActAddWidget" + " widget id: " + widgetIds[0] + " has reported");
                return;
            }

            String finalReport = "";
            // Example: an empty store becomes "," and id 12 then gives ",12,".
            if (TextUtils.isEmpty(hasReportIds)) {
                hasReportIds = ",";
            }
            finalReport = hasReportIds + widgetIds[0] + ",";
            SpHelper.getNamed("WidgetPrefer").putString("hasReportAddWidgetIds",finalReport);

            // 读取添加小部件的请求记录
            String reqRecord = SpHelper.getNamed("WidgetPrefer").getString("reqAddWidgetRecord", "");
            if (!TextUtils.isEmpty(reqRecord)) {
                JSONObject json =null;
                String ids = "";
                try {
                    json = new JSONObject(reqRecord);
                    // fromType becomes 1 only with the app in the foreground and the new id absent
                    // from the ids saved before the pin request. Example: record ",5,8," and new
                    // id 9 gives 1. An unparsable record leaves it 0.
                    long time = json.optInt("time", 0);
                    ids = json.optString("ids", "");
                    LogUtils.info("zkWidget", "reqRecord:" + reqRecord);
                    LogUtils.info("zkWidget", "currentTimeMillis:" + System.currentTimeMillis());
                    boolean background = ZKApplication.getInstance().isInBackground();
                    if (!background && !ids.contains(idToken)) {
                        fromType = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        HashMap report = new HashMap();
        report.put("eventType",action);
        // For action 1 the pin record is cleared whether or not it was read, so the next add event
        // needs a fresh record from saveAddWidgetRecord.
        if(action==1){
            report.put("fromType",fromType);
            // 清空添加小部件的请求记录
            SpHelper.getNamed("WidgetPrefer").putString("reqAddWidgetRecord","");
        }

        try {
            JSONArray jsonArray = new JSONArray(widgetIds);
            if(widgetType==22){
                report.put("type22", jsonArray);
            }else if(widgetType==24){
                report.put("type24", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpClient2.post(getWidgetServer() + "desktopWidget?method=report", report, new HttpCallback() {

            @Override
            public void onFailure(ApiResponse response, RequestTask request) {
                LogUtils.info("zkWidget", "checkWidgetActionReport() 上报失败：" + response.getMessage());
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only a successful add (action 1) with a response body forwards the response text
                // as message 60/21.
                if(action==1&&response!=null){
                    LogUtils.info("zkWidget", "checkWidgetActionReport() js方法 回调添加成功 奖励：" + response.toString());
                    MessageDispatcher.getInstance().send(60, 21, 0, response.toString());
                }


            }
        });

    }

    /**
     * Example: [3, 7] builds "3、7、", and cutting the one-character trailing separator gives
     * "[3、7]". Null or empty input gives "".
     */
    public static String formatIds(int[] ids){
        if (ids == null || ids.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(id).append("、");
        }
        String joined = sb.toString();

        joined = "[" + joined.substring(0, joined.length() - 1) + "]";
        return joined;
    }

    /**
     * When the manager service is missing, both keys hold empty arrays.
     */
    public static String buildWidgetIdsJson(Context context) {
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        JSONObject jsonObject = new JSONObject();
        int[] ids22 = new int[0];
        int[] ids24 = new int[0];
        if(manager!=null){
            ids22 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(22)));
            ids24 = manager.getAppWidgetIds(new ComponentName(context, widgetClassFor(24)));
        }
        try {
            jsonObject.put("type22", new JSONArray(ids22));
            jsonObject.put("type24", new JSONArray(ids24));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Passes type 22 and id 0, so the request still sends every widget id. The single-widget
     * renders before the call and on failure return early; only the success path redraws widgets.
     */
    private static void reloadWidgetData() {
        Context context = AppContext.getContext();
        requestWidgetData(context, 22, 0);
    }

    /**
     * Returns null for any type other than 22 and 24.
     */
    public static Class<?> widgetClassFor(int widgetType) {
        if (widgetType == 22) {
            return WidgetSmall.class;
        }
        if (widgetType == 24) {
            return WidgetBig.class;
        }
        return null;
    }

    /**
     * Example: widget 12 gives "widget_12_gameId".
     */
    public static String gameIdKey(int widgetId) {
        return String.format(Locale.getDefault(), "widget_%d_%s", widgetId, "gameId");
    }

    /**
     * Example: widget 12 with game "g1" gives "widget_12_g1_task_index", so each game has its own
     * index per widget.
     */
    public static String taskIndexKey(int widgetId, String gameId) {
        return String.format(Locale.getDefault(), "widget_%d_%s_task_index", widgetId, gameId);
    }

    /**
     * A non-empty "widgetServer" value overrides LoginState.apiBaseUrl; endpoint paths are
     * appended to the result with no separator added.
     */
    private static String getWidgetServer() {
        String widgetServer = SpHelper.getNamed("WidgetPrefer").getString("widgetServer", "");
        if (TextUtils.isEmpty(widgetServer)) {
            widgetServer = LoginState.apiBaseUrl;
        }
        return widgetServer;
    }

    /**
     * Same token check that requestWidgetData and reportWidgetAction make inline.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SpHelper.getDefault().getString("zk_logintoken", ""));
    }

    /**
     * Set just before the desktopWidget post and cleared in both callbacks; while it is true,
     * requestWidgetData returns at once.
     */
    private static boolean requestInFlight;

    /**
     * Maps type 22 to app_widget_22_data and type 24 to app_widget_42_data; any other type gives
     * 0.
     */
    public static int layoutForType(int widgetType) {
        if (widgetType == 22) {
            return R.layout.app_widget_22_data;
        }
        if (widgetType == 24) {
            return R.layout.app_widget_42_data;
        }
        return 0;
    }

}
