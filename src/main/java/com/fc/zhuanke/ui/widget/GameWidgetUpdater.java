/*
 * Renders a home-screen widget's RemoteViews from a WidgetData snapshot in two layouts: a compact
 * one drawn by renderWidget and a larger one with a game icon drawn by renderLargeWidget. A caller
 * must pass the widget id, type and RemoteViews through bindViews before any render or
 * refresh-label method, because each of those methods writes into these shared fields and pushes
 * the result through AppWidgetManager. The selected game id and the task index for each game are
 * kept in the "WidgetPrefer" preferences under keys from WidgetHelper. That lets the render
 * methods and advanceTask/advanceTaskSimple agree on what is shown across separate calls. Each
 * clickable area gets a PendingIntent that carries the widget id and type to a receiver or
 * activity.
 */
package com.fc.zhuanke.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.model.WidgetData;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.utils.TimeUtil;

import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import app.util.LogUtils;
import app.util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * One instance describes one widget binding at a time; bindViews overwrites that binding, so an
 * instance reused for another widget must be rebound before drawing.
 */
public class GameWidgetUpdater {
    private final Context context;
    private final AppWidgetManager appWidgetManager;
    /**
     * Replaced through setData; the render and refresh-label methods log an error and return early
     * when it or its data is null.
     */
    private WidgetData widgetData;
    /**
     * Set only by bindViews; it stays null until then, and every method that draws or pushes an
     * update writes into it.
     */
    private RemoteViews remoteViews;
    /**
     * Stamped into the extras of every PendingIntent, and it is also the base of their request
     * codes.
     */
    private int widgetId;
    private int widgetType;

    public GameWidgetUpdater(Context context, AppWidgetManager appWidgetManager, WidgetData widgetData) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetData = widgetData;
    }

    /**
     * Returns the game whose gameId equals the given id. It falls back to the first game both for
     * an empty id and for an id no longer present in the list. The fallback reads index 0, so
     * gameList must be non-empty; the render methods check this before calling.
     */
    private WidgetData.Game findGame(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return widgetData.data.gameList.get(0);
        }
        for (WidgetData.Game item : widgetData.data.gameList) {
            if (TextUtils.equals(item.gameId, gameId)) {
                return item;
            }
        }
        return widgetData.data.gameList.get(0);
    }

    /**
     * Returns {next, previous} around gameId, wrapping at both ends. With three games and gameId
     * at index 2, next wraps to index 0 and previous is index 1. At index 0, previous wraps to
     * index 2. An id that is not found is treated as index 0. With a single game, both entries are
     * that game's own id.
     */
    private String[] getAdjacentGameIds(String gameId) {
        String[] gameIds = {"", ""};
        int size = widgetData.data.gameList.size();

        int index = 0;
        for (int i = 0; i < widgetData.data.gameList.size(); i++) {
            WidgetData.Game item = widgetData.data.gameList.get(i);
            if (TextUtils.equals(item.gameId, gameId)) {
                index = i;
                break;
            }
        }

        if (index + 1 >= size) {
            gameIds[0] = widgetData.data.gameList.get(0).gameId;
        } else {
            gameIds[0] = widgetData.data.gameList.get(index + 1).gameId;
        }

        if (index - 1 < 0) {
            gameIds[1] = widgetData.data.gameList.get(size - 1).gameId;
        } else {
            gameIds[1] = widgetData.data.gameList.get(index - 1).gameId;
        }

        return gameIds;
    }

    // Index of the last character that still fits into a view of the given width (dp) at 12dp text size
    private int fitTextLength(String origin, int dp) {
        // Per-character widths are summed while the running total stays strictly below the pixel
        // limit, and the loop stops at the first character that would reach it. If the whole
        // string fits, the result is length-1, and the callers' substring(0, len+1) then yields
        // the full text with an empty remainder. If not even the first character fits, or the
        // string is empty, the result is 0.
        Paint paint = new TextPaint();
        paint.setTextSize(DensityUtil.dp2px(12));
        paint.setAntiAlias(true);
        LogUtils.debug("zkWidget", "view的宽度:" + dp + "dp , px为：" + DensityUtil.dp2px(dp));
        // The width budget is converted from dp to pixels with the same DensityUtil scaling as the
        // 12dp text size, so the comparison is in one unit.
        int maxPx = DensityUtil.dp2px(dp);
        float[] widths = new float[origin.length()];
        paint.getTextWidths(origin, widths);
        float sum = 0;
        int index = 0;
        for (int i = 0; i < origin.length(); i++) {
            if ((sum + widths[i]) < maxPx) {
                sum += widths[i];
                index = i;
                LogUtils.debug("zkWidget", origin + "[0-" + index + "][" + origin.substring(0, index + 1) + "]的宽度是：" + sum);
            } else {
                break;
            }
        }
        return index;
    }


    /**
     * Broadcasts the load-data action to LoadDataReceiver with the widget id, type and a from
     * code. The callers here pass 0x01 from the not-loaded tip and 0x02 from the refresh-time
     * label.
     */
    private PendingIntent createRefreshIntent(int from) {
        Intent refreshIntent = new Intent(context, LoadDataReceiver.class);
        refreshIntent.setAction("com.zk.widget.loaddata");
        refreshIntent.putExtra("widgetId", widgetId);
        refreshIntent.putExtra("widgetType", widgetType);
        refreshIntent.putExtra("from", from);

        // PendingIntents whose intents are equal under Intent.filterEquals (extras ignored) and
        // whose request codes match are the same object, and FLAG_UPDATE_CURRENT rewrites that
        // object's extras. A random offset spreads the codes from widgetId to widgetId+999; for
        // example, widget 37 gets a code from 37 to 1036. FLAG_IMMUTABLE stops the recipient from
        // filling in the intent.
        int requestCode = widgetId + (int) (Math.random() * 1000);
        return PendingIntent.getBroadcast(context, requestCode, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Bound to the open button for each game shown, with the package name and game id taken from
     * that game.
     */
    private PendingIntent createOpenAppIntent(String pkg, String gameId) {
        // OpenAppActivity reports the tap (action 9) and opens the game's app, or the game's
        // detail in MainActivity when the app is not installed.
        Intent gameIntent = new Intent(context, OpenAppActivity.class);
        gameIntent.putExtra("widgetId", widgetId);
        gameIntent.putExtra("widgetType", widgetType);
        gameIntent.putExtra("pkg", pkg);
        gameIntent.putExtra("gameId", gameId);
        int requestCode = widgetId + (int) (Math.random() * 1000);
        return PendingIntent.getActivity(context, requestCode, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens MainActivity with one string extra holding a JSON object of widgetId, eventType and
     * widgetType. gameId is added only for eventType 7 with a non-empty id. For example,
     * createEventIntent(7, "g1") from widget 5 of type 22 yields an object with widgetId 5,
     * eventType 7, widgetType 22 and gameId "g1".
     */
    private PendingIntent createEventIntent(int eventType, String gameId) {
        Intent playIntent = new Intent(context, MainActivity.class);
        JSONObject data = new JSONObject();
        try {
            data.put("widgetId", widgetId);
            data.put("eventType", eventType);
            data.put("widgetType", widgetType);
            if (eventType == 7 && !TextUtils.isEmpty(gameId)) {
                data.put("gameId", gameId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playIntent.putExtra("widgetData", data.toString());
        int requestCode = widgetId + (int) (Math.random() * 1000);
        return PendingIntent.getActivity(context, requestCode, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcasts the game-switch action to GameSwitchReceiver with the id of the game to show.
     * Both render methods pass the neighbours returned by getAdjacentGameIds.
     */
    private PendingIntent createSwitchAppIntent(String gameId) {
        Intent switchIntent = new Intent(context, GameSwitchReceiver.class);
        switchIntent.setAction("com.zk.widget.gameswitch");
        switchIntent.putExtra("widgetId", widgetId);
        switchIntent.putExtra("widgetType", widgetType);
        switchIntent.putExtra("gameId", gameId);
        int requestCode = widgetId + (int) (Math.random() * 1000);
        return PendingIntent.getBroadcast(context, requestCode, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcasts the task-switch action to TaskSwitchReceiver for the given game. The render
     * methods bind it only when that game has more than one task.
     */
    private PendingIntent createSwitchTaskIntent(String gameId) {
        Intent recvIntent = new Intent(context, TaskSwitchReceiver.class);
        recvIntent.setAction("com.zk.widget.taskswitch");
        recvIntent.putExtra("widgetId", widgetId);
        recvIntent.putExtra("widgetType", widgetType);
        recvIntent.putExtra("gameId", gameId);
        int requestCode = widgetId + (int) (Math.random() * 1000);
        return PendingIntent.getBroadcast(context, requestCode, recvIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Masks uiMode down to its night bits. UI_MODE_NIGHT_UNDEFINED and any value not matched by
     * the switch count as day.
     */
    public boolean isNightMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO: // 非夜间模式
            case Configuration.UI_MODE_NIGHT_UNDEFINED: // 未定义模式
                return false;
            case Configuration.UI_MODE_NIGHT_YES: // 夜间模式
                return true;
        }
        return false;
    }

    /**
     * Rewrites only the refresh label, as a partial update merged into the widget's current views.
     * It does nothing while WidgetHelper.widgetUpdating is set, so the in-progress text stays.
     * Unlike renderWidget, a time of zero clears the label instead of showing a tap prompt, and no
     * click target is bound in that case.
     */
    public void updateRefreshTime() {
        if (widgetData == null || widgetData.data == null) {
            LogUtils.error("zkWidget", "updateWidget22 data is null");
            return;
        }
        if (!WidgetHelper.widgetUpdating) {
            // Values of zero or below are treated as having no time to show; a positive time is
            // formatted as hours and minutes.
            if (widgetData.data.time > 0) {
                String timeStr = TimeUtil.format(widgetData.data.time, "HH:mm");
                remoteViews.setTextViewText(R.id.refreshTimeTV, " 更新于 " + timeStr + "（点击更新）");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            } else {
                remoteViews.setTextViewText(R.id.refreshTimeTV, "");
            }
            // The colour is set on every call because the same RemoteViews may still carry the red
            // failure colour set by updateRefreshStatus(false).
            if (isNightMode(context)) {
                remoteViews.setTextColor(R.id.refreshTimeTV, Color.parseColor("#555555"));
            } else {
                remoteViews.setTextColor(R.id.refreshTimeTV, Color.parseColor("#8893CB"));
            }
            appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Must come before every public method except setData and isNightMode. The PendingIntent
     * builders read widgetId and widgetType when they run, so rebinding does not change intents
     * already attached to an earlier RemoteViews.
     */
    public void bindViews(int widgetId, int widgetType, RemoteViews rv) {
        this.widgetId = widgetId;
        this.widgetType = widgetType;
        this.remoteViews = rv;
    }

    public void setData(WidgetData data) {
        this.widgetData = data;
    }

    /**
     * Reads no widgetData, so it can run before any data has been loaded; it needs only a prior
     * bindViews.
     */
    public void showRefreshing() {
        remoteViews.setTextViewText(R.id.refreshTimeTV, "正在更新…");
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * On success, draws the same time label and colours as updateRefreshTime but ignores
     * WidgetHelper.widgetUpdating. On failure, shows the red network/power-saving message and
     * leaves whatever click target was bound before.
     */
    public void updateRefreshStatus(boolean finished) {
        if (widgetData == null || widgetData.data == null) {
            LogUtils.error("zkWidget", "updateWidget22 data is null");
            return;
        }
        if (finished) {
            if (widgetData.data.time > 0) {
                String timeStr = TimeUtil.format(widgetData.data.time, "HH:mm");
                remoteViews.setTextViewText(R.id.refreshTimeTV, " 更新于 " + timeStr + "（点击更新）");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            } else {
                remoteViews.setTextViewText(R.id.refreshTimeTV, "");
            }
            if (isNightMode(context)) {
                remoteViews.setTextColor(R.id.refreshTimeTV, Color.parseColor("#555555"));
            } else {
                remoteViews.setTextColor(R.id.refreshTimeTV, Color.parseColor("#8893CB"));
            }
        } else {
            remoteViews.setTextViewText(R.id.refreshTimeTV, "无法更新，检查网络/关闭省电模式");
            remoteViews.setTextColor(R.id.refreshTimeTV, Color.parseColor("#EC4B4B"));

        }
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * Steps the compact layout to the next task of the stored game, wrapping around. With three
     * tasks, a stored index of 2 becomes 3, which is not below 3, so it resets to 0. The new index
     * is saved before drawing, so a later renderWidget shows the same task. game.tasks must be
     * non-empty, since the new index is read back from it.
     */
    public void advanceTask() {
        WidgetData.Game game = findGame(SpHelper.getNamed("WidgetPrefer").getString(WidgetHelper.gameIdKey(widgetId), ""));
        int cur = SpHelper.getNamed("WidgetPrefer").getInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
        LogUtils.debug("zkWidget", "switchTask22() widgetId:" + widgetId + " 切换前任务id：" + cur);
        if (++cur >= game.tasks.size()) {
            cur = 0;
        }
        LogUtils.debug("zkWidget", "switchTask22() widgetId:" + widgetId + " 切换后任务id：" + cur);
        SpHelper.getNamed("WidgetPrefer").putInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), cur);
        WidgetData.TaskItem task = game.tasks.get(cur);
        String origin = task.content;
        // Uses the 93dp budget that renderWidget applies when the switch image is visible. For
        // example, if the first 10 of 16 characters fit, len is 9, the first line gets characters
        // 0–9 and the second gets 10–15.
        int len = fitTextLength(origin, 93);
        if (len >= origin.length()) {
            remoteViews.setTextViewText(R.id.gameTaskTv, origin);
            remoteViews.setTextViewText(R.id.gameTaskTv2, "");
        } else {
            String task1 = origin.substring(0, len + 1);
            String task2 = origin.substring(len + 1);
            remoteViews.setTextViewText(R.id.gameTaskTv, task1);
            remoteViews.setTextViewText(R.id.gameTaskTv2, task2);
        }
        // The reward is prefixed with a plus sign; for example, money 0.5 shows as +0.5.
        remoteViews.setTextViewText(R.id.rewardTv, "+" + task.money);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * Same index stepping and saving as advanceTask, but it writes the whole task text to one view
     * without measuring, matching how renderLargeWidget shows tasks. The reward and currency
     * views' visibility is left as it was.
     */
    public void advanceTaskSimple() {
        WidgetData.Game game = findGame(SpHelper.getNamed("WidgetPrefer").getString(WidgetHelper.gameIdKey(widgetId), ""));
        int cur = SpHelper.getNamed("WidgetPrefer").getInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
        LogUtils.debug("zkWidget", "switchTask24() widgetId:" + widgetId + " 切换前任务id：" + cur);
        if (++cur >= game.tasks.size()) {
            cur = 0;
        }
        LogUtils.debug("zkWidget", "switchTask24() widgetId:" + widgetId + " 切换后任务id：" + cur);
        SpHelper.getNamed("WidgetPrefer").putInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), cur);
        WidgetData.TaskItem task = game.tasks.get(cur);
        remoteViews.setTextViewText(R.id.gameTaskTv, task.content);
        remoteViews.setTextViewText(R.id.rewardTv, "+" + task.money);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * Shows the not-loaded or not-logged-in prompt, depending on WidgetHelper.isLoggedIn. When
     * logged in, the task area broadcasts a data load with from 0x01; otherwise it opens
     * MainActivity with event 12. For widget type 22, the first text is set without its trailing
     * comma. mainRoot and hbRoot get events 4 and 5, as in the render methods.
     */
    public void showLoginTip() {
        remoteViews.setOnClickPendingIntent(R.id.mainRoot, createEventIntent(4, ""));
        remoteViews.setOnClickPendingIntent(R.id.hbRoot, createEventIntent(5, ""));
        if (WidgetHelper.isLoggedIn()) {
            if (widgetType == 22) {
                remoteViews.setTextViewText(R.id.tipTV1, "数据还未加载");
            } else {
                remoteViews.setTextViewText(R.id.tipTV1, "数据还未加载，");
            }
            remoteViews.setTextViewText(R.id.tipTV2, "点我加载");
            remoteViews.setViewVisibility(R.id.tipTV2, VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.taskRoot, createRefreshIntent(0x01));
        } else {
            if (widgetType == 22) {
                remoteViews.setTextViewText(R.id.tipTV1, "还未登录《赚客》");
            } else {
                remoteViews.setTextViewText(R.id.tipTV1, "还未登录《赚客》，");
            }
            remoteViews.setTextViewText(R.id.tipTV2, "点我登录");
            remoteViews.setViewVisibility(R.id.tipTV2, VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(12, ""));
        }
        // A full update rather than a partial one, so the widget is replaced by everything
        // accumulated on this RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Draws the compact layout in a fixed order: refresh label, account figures, then either the
     * selected game's panel or the empty-list view, ending with one full update. After findGame,
     * the resolved id is written back, so a missing or stale stored id is replaced by the fallback
     * first game. Later advanceTask calls then find the same game.
     */
    public void renderWidget() {
        if (widgetData == null || widgetData.data == null) {
            LogUtils.error("zkWidget", "updateWidget22 data is null");
            return;
        }

        // While WidgetHelper.widgetUpdating is set, the label shows the in-progress text and the
        // refresh click target is not rebound. Without a timestamp the label asks for a tap, and
        // the click target is bound as well.
        if (WidgetHelper.widgetUpdating) {
            remoteViews.setTextViewText(R.id.refreshTimeTV, "正在更新…");
        } else {
            if (widgetData.data.time > 0) {
                String timeStr = TimeUtil.format(widgetData.data.time, "HH:mm");
                remoteViews.setTextViewText(R.id.refreshTimeTV, " 更新于 " + timeStr + "（点击更新）");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            } else {
                remoteViews.setTextViewText(R.id.refreshTimeTV, "点击更新");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            }
        }

        // mainRoot and hbRoot open MainActivity with events 4 and 5 whenever data is present.
        remoteViews.setOnClickPendingIntent(R.id.mainRoot, createEventIntent(4, ""));
        remoteViews.setOnClickPendingIntent(R.id.hbRoot, createEventIntent(5, ""));

        // gold and hb are shown as received. Each unit label appears only when its flag is set. An
        // empty hbState makes hbStateTv INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        remoteViews.setTextViewText(R.id.goldTv, widgetData.data.gold);
        remoteViews.setViewVisibility(R.id.goldRmbUnitTv, widgetData.data.goldUnitShow ? VISIBLE : GONE);
        remoteViews.setTextViewText(R.id.hbTv, widgetData.data.hb);
        remoteViews.setViewVisibility(R.id.hbRmbUnitTv, widgetData.data.hbUnitShow ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(widgetData.data.hbState)) {
            remoteViews.setViewVisibility(R.id.hbStateTv, VISIBLE);
            remoteViews.setTextViewText(R.id.hbStateTv, widgetData.data.hbState);
        } else {
            remoteViews.setViewVisibility(R.id.hbStateTv, View.INVISIBLE);
        }
        remoteViews.setViewVisibility(R.id.noSetRoot, GONE);

        if (widgetData.data.gameList != null && widgetData.data.gameList.size() > 0) {
            WidgetData.Game game = findGame(SpHelper.getNamed("WidgetPrefer").getString(WidgetHelper.gameIdKey(widgetId), ""));
            SpHelper.getNamed("WidgetPrefer").putString(WidgetHelper.gameIdKey(widgetId), game.gameId);
            // With one game both arrows are hidden. With more, the left arrow targets the next
            // game and the right arrow the previous one, each wrapping at the ends of the list.
            if (widgetData.data.gameList.size() == 1) {
                remoteViews.setViewVisibility(R.id.switchAppLeft, GONE);
                remoteViews.setViewVisibility(R.id.switchAppRight, GONE);
            } else {
                remoteViews.setViewVisibility(R.id.switchAppLeft, VISIBLE);
                remoteViews.setViewVisibility(R.id.switchAppRight, VISIBLE);
                String[] ids = getAdjacentGameIds(game.gameId);
                remoteViews.setOnClickPendingIntent(R.id.switchAppLeft, createSwitchAppIntent(ids[0]));
                remoteViews.setOnClickPendingIntent(R.id.switchAppRight, createSwitchAppIntent(ids[1]));
            }
            remoteViews.setViewVisibility(R.id.noTaskTV, GONE);
            remoteViews.setViewVisibility(R.id.gameInfo, VISIBLE);
            remoteViews.setTextViewText(R.id.appNameTv, game.name);

            // State 1 shows the task panel, state 0 the ended panel with stateStr, and state 2 the
            // waiting panel with stateStr. Any other state changes none of the three panels and
            // binds neither openAppTv nor taskRoot in this pass.
            if (game.state == 1) {
                remoteViews.setViewVisibility(R.id.gameTaskLL, VISIBLE);
                remoteViews.setViewVisibility(R.id.gameEndLL, GONE);
                remoteViews.setViewVisibility(R.id.gameNextLL, GONE);
                remoteViews.setOnClickPendingIntent(R.id.openAppTv, createOpenAppIntent(game.pkg, game.gameId));
                if (game.tasks != null && game.tasks.size() > 0) {
                    // The stored index can outlive a shrinking task list. If it was 4 and only 2
                    // tasks remain, it is reset to 0 both in preferences and locally.
                    int cur = SpHelper.getNamed("WidgetPrefer").getInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
                    LogUtils.error("zkWidget", "updateWidget22() 当前显示任务索引为：" + cur);
                    if (cur >= game.tasks.size()) {
                        SpHelper.getNamed("WidgetPrefer").putInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
                        cur = 0;
                    }
                    WidgetData.TaskItem task = game.tasks.get(cur);
                    // Width budget in dp for the task text: 93 beside the switch image, 111 when a
                    // single task hides the image.
                    int len = 93;
                    if (game.tasks.size() == 1) {
                        len = 111;
                        remoteViews.setViewVisibility(R.id.switchTaskImage, GONE);
                    } else {
                        remoteViews.setViewVisibility(R.id.switchTaskImage, VISIBLE);
                        remoteViews.setOnClickPendingIntent(R.id.switchTaskImageRL, createSwitchTaskIntent(game.gameId));
                    }
                    String origin = task.content;
                    len = fitTextLength(origin, len);
                    if (len >= origin.length()) {
                        remoteViews.setTextViewText(R.id.gameTaskTv, origin);
                        remoteViews.setTextViewText(R.id.gameTaskTv2, "");
                    } else {
                        String task1 = origin.substring(0, len + 1);
                        String task2 = origin.substring(len + 1);
                        remoteViews.setTextViewText(R.id.gameTaskTv, task1);
                        remoteViews.setTextViewText(R.id.gameTaskTv2, task2);
                    }
                    remoteViews.setTextViewText(R.id.rewardTv, "+" + task.money);
                    remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
                } else {
                    // A running game with no tasks reuses the waiting panel with a fixed all-done
                    // message instead of stateStr.
                    remoteViews.setViewVisibility(R.id.gameNextLL, VISIBLE);
                    remoteViews.setViewVisibility(R.id.gameTaskLL, View.GONE);
                    remoteViews.setViewVisibility(R.id.gameEndLL, View.GONE);
                    remoteViews.setTextViewText(R.id.gameWaitNextTv, "太棒了，任务都已完成");
                    remoteViews.setOnClickPendingIntent(R.id.openAppTv, createOpenAppIntent(game.pkg, game.gameId));
                    remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
                }
            } else if (game.state == 0) {
                remoteViews.setViewVisibility(R.id.gameEndLL, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.gameNextLL, View.GONE);
                remoteViews.setViewVisibility(R.id.gameTaskLL, View.GONE);
                remoteViews.setTextViewText(R.id.gameOverTv, game.stateStr);
                remoteViews.setOnClickPendingIntent(R.id.openAppTv, createOpenAppIntent(game.pkg, game.gameId));
                remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
            } else if (game.state == 2) {
                remoteViews.setViewVisibility(R.id.gameNextLL, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.gameTaskLL, View.GONE);
                remoteViews.setViewVisibility(R.id.gameEndLL, View.GONE);
                remoteViews.setTextViewText(R.id.gameWaitNextTv, game.stateStr);
                remoteViews.setOnClickPendingIntent(R.id.openAppTv, createOpenAppIntent(game.pkg, game.gameId));
                remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
            }
        } else {
            // For a null or empty game list, every game panel and both arrows are hidden, and the
            // task area opens MainActivity with event 11.
            remoteViews.setViewVisibility(R.id.noTaskTV, VISIBLE);
            remoteViews.setViewVisibility(R.id.gameInfo, GONE);
            remoteViews.setViewVisibility(R.id.gameEndLL, View.GONE);
            remoteViews.setViewVisibility(R.id.gameNextLL, View.GONE);
            remoteViews.setViewVisibility(R.id.gameTaskLL, View.GONE);
            remoteViews.setViewVisibility(R.id.switchAppLeft, GONE);
            remoteViews.setViewVisibility(R.id.switchAppRight, GONE);
            remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(11, ""));
        }

        // One full update sends every action accumulated on remoteViews, including actions left
        // from earlier calls on the same object.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Follows renderWidget's order but also binds zkIcon to event 10 and draws a game icon and
     * divider lines. It shows each state's text in gameTaskTv instead of switching panels, and
     * writes the task text whole, without fitTextLength.
     */
    public void renderLargeWidget() {
        if (widgetData == null || widgetData.data == null) {
            LogUtils.error("zkWidget", "updateWidget24 data is null");
            return;
        }

        if (WidgetHelper.widgetUpdating) {
            remoteViews.setTextViewText(R.id.refreshTimeTV, "正在更新…");
        } else {
            if (widgetData.data.time > 0) {
                String timeStr = TimeUtil.format(widgetData.data.time, "HH:mm");
                remoteViews.setTextViewText(R.id.refreshTimeTV, " 更新于 " + timeStr + "（点击更新）");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            } else {
                remoteViews.setTextViewText(R.id.refreshTimeTV, "点击更新");
                remoteViews.setOnClickPendingIntent(R.id.refreshTimeRL, createRefreshIntent(0x02));
            }
        }

        remoteViews.setOnClickPendingIntent(R.id.mainRoot, createEventIntent(4, ""));
        remoteViews.setOnClickPendingIntent(R.id.hbRoot, createEventIntent(5, ""));
        remoteViews.setOnClickPendingIntent(R.id.zkIcon, createEventIntent(10, ""));

        remoteViews.setTextViewText(R.id.goldTv, widgetData.data.gold);
        remoteViews.setViewVisibility(R.id.goldRmbUnitTv, widgetData.data.goldUnitShow ? VISIBLE : GONE);
        remoteViews.setTextViewText(R.id.hbTv, widgetData.data.hb);
        remoteViews.setViewVisibility(R.id.hbRmbUnitTv, widgetData.data.hbUnitShow ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(widgetData.data.hbState)) {
            remoteViews.setViewVisibility(R.id.hbStateTv, VISIBLE);
            remoteViews.setTextViewText(R.id.hbStateTv, widgetData.data.hbState);
        } else {
            remoteViews.setViewVisibility(R.id.hbStateTv, View.INVISIBLE);
        }
        remoteViews.setViewVisibility(R.id.noSetRoot, GONE);

        if (widgetData.data.gameList != null && widgetData.data.gameList.size() > 0) {
            WidgetData.Game game = findGame(SpHelper.getNamed("WidgetPrefer").getString(WidgetHelper.gameIdKey(widgetId), ""));
            SpHelper.getNamed("WidgetPrefer").putString(WidgetHelper.gameIdKey(widgetId), game.gameId);
            if (widgetData.data.gameList.size() == 1) {
                remoteViews.setViewVisibility(R.id.switchAppLeft, GONE);
                remoteViews.setViewVisibility(R.id.switchAppRight, GONE);
            } else {
                remoteViews.setViewVisibility(R.id.switchAppLeft, VISIBLE);
                remoteViews.setViewVisibility(R.id.switchAppRight, VISIBLE);
                String[] ids = getAdjacentGameIds(game.gameId);
                remoteViews.setOnClickPendingIntent(R.id.switchAppLeft, createSwitchAppIntent(ids[0]));
                remoteViews.setOnClickPendingIntent(R.id.switchAppRight, createSwitchAppIntent(ids[1]));
            }
            remoteViews.setViewVisibility(R.id.noTaskTV, GONE);
            remoteViews.setViewVisibility(R.id.gameIcon, VISIBLE);
            remoteViews.setViewVisibility(R.id.lineLL1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.lineLL2, View.VISIBLE);

            // A cached icon is drawn directly, in colour only for state 1 and in grayscale
            // otherwise. Without a cache entry, the placeholder drawable is shown and
            // WidgetHelper.loadIconAndPush receives type 24, this widget id, the icon and the same
            // grayscale condition, state != 1.
            if (ImageCache.exists(game.icon)) {
                Bitmap bmp = ImageCache.load(game.icon);
                if (game.state == 1) {
                    remoteViews.setImageViewBitmap(R.id.gameIcon, bmp);
                } else {
                    remoteViews.setImageViewBitmap(R.id.gameIcon, WidgetHelper.toGrayscale(bmp));
                }
            } else {
                remoteViews.setImageViewResource(R.id.gameIcon, R.drawable.icon_wg_app);
                WidgetHelper.loadIconAndPush(24, widgetId, game.icon, game.state != 1);
            }

            remoteViews.setTextViewText(R.id.appNameTv, game.name);
            // Bound before the state branch, so the open button is set for every state value,
            // including ones other than 0, 1 and 2.
            remoteViews.setOnClickPendingIntent(R.id.openAppTv, createOpenAppIntent(game.pkg, game.gameId));

            // Only state 1 with tasks shows the reward and currency views. Every other branch
            // hides them together with the switch image, so values from an earlier render on the
            // same RemoteViews do not linger.
            if (game.state == 1) {
                if (game.tasks != null && game.tasks.size() > 0) {
                    int cur = SpHelper.getNamed("WidgetPrefer").getInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
                    LogUtils.error("zkWidget", "updateWidget24() widgetId:" + widgetId + " 当前显示任务索引为：" + cur);
                    // Same clamp as the compact layout; the reset is saved so that
                    // advanceTaskSimple steps on from index 0.
                    if (cur >= game.tasks.size()) {
                        SpHelper.getNamed("WidgetPrefer").putInt(WidgetHelper.taskIndexKey(widgetId, game.gameId), 0);
                        cur = 0;
                    }
                    WidgetData.TaskItem task = game.tasks.get(cur);
                    if (game.tasks.size() == 1) {
                        remoteViews.setViewVisibility(R.id.switchTaskImage, GONE);
                    } else {
                        remoteViews.setViewVisibility(R.id.switchTaskImage, VISIBLE);
                        remoteViews.setOnClickPendingIntent(R.id.switchTaskImageRL, createSwitchTaskIntent(game.gameId));
                    }
                    remoteViews.setTextViewText(R.id.gameTaskTv, task.content);
                    remoteViews.setTextViewText(R.id.rewardTv, "+" + task.money);
                    remoteViews.setViewVisibility(R.id.rewardTv, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.rmbTv, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
                } else {
                    remoteViews.setViewVisibility(R.id.switchTaskImage, View.GONE);
                    remoteViews.setViewVisibility(R.id.rewardTv, View.GONE);
                    remoteViews.setViewVisibility(R.id.rmbTv, View.GONE);
                    remoteViews.setTextViewText(R.id.gameTaskTv, "太棒了，任务都已完成");
                    remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
                }
            } else if (game.state == 0) {
                remoteViews.setViewVisibility(R.id.switchTaskImage, View.GONE);
                remoteViews.setViewVisibility(R.id.rewardTv, View.GONE);
                remoteViews.setViewVisibility(R.id.rmbTv, View.GONE);
                remoteViews.setTextViewText(R.id.gameTaskTv, game.stateStr);
                remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
            } else if (game.state == 2) {
                remoteViews.setViewVisibility(R.id.switchTaskImage, View.GONE);
                remoteViews.setViewVisibility(R.id.rewardTv, View.GONE);
                remoteViews.setViewVisibility(R.id.rmbTv, View.GONE);
                remoteViews.setTextViewText(R.id.gameTaskTv, game.stateStr);
                remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(7, game.gameId));
            }
        } else {
            // The icon and both divider lines are hidden along with the arrows, and the task area
            // opens MainActivity with event 11.
            remoteViews.setViewVisibility(R.id.noTaskTV, VISIBLE);
            remoteViews.setViewVisibility(R.id.gameIcon, GONE);
            remoteViews.setViewVisibility(R.id.lineLL1, View.GONE);
            remoteViews.setViewVisibility(R.id.lineLL2, View.GONE);
            remoteViews.setViewVisibility(R.id.switchAppLeft, GONE);
            remoteViews.setViewVisibility(R.id.switchAppRight, GONE);
            remoteViews.setOnClickPendingIntent(R.id.taskRoot, createEventIntent(11, ""));
        }

        // One full update sends everything accumulated on remoteViews, as in renderWidget.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}
