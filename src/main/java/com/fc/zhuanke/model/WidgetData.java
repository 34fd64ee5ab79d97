/*
 * Holds the data shown by a widget: a top-level time, plus a WidgetBean with gold and red-packet
 * totals, a refresh rate, a red-packet state and a list of games, each with its own tasks.
 * getMockData fills one with fixed sample values. The deprecated single game and gameSetFlag
 * fields remain beside gameList.
 */
package com.fc.zhuanke.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂件数据列表
 */
public class WidgetData {
    public long time;
    public WidgetBean data;

    /**
     * Builds fixed sample values for the widget: one sample game with two tasks in gameList.
     */
    public static WidgetData getMockData() {
        WidgetData widgetData = new WidgetData();
        // Dividing by 1000 turns milliseconds into whole seconds, so 5999 ms becomes 5.
        widgetData.time = System.currentTimeMillis() / 1000;
        widgetData.data = new WidgetBean();
        widgetData.data.gold = "100.02";
        widgetData.data.hb = "0.35";
        widgetData.data.gameSetFlag = 0;
        widgetData.data.hbState = "进行中";
        Game game = new Game();
        game.name = "我测试游戏名称";
        game.state = 1;
        game.stateStr = "进行中";
        game.icon = "";
        game.gameId = "120";
        game.pkg = "com.lkxs.demo";
        // tasks keeps insertion order: the task with money 1 comes before the one with money 3.
        game.tasks = new ArrayList<>();
        TaskItem firstTask = new TaskItem();
        firstTask.money = "1";
        firstTask.content = "完成一个悬赏任务";
        game.tasks.add(firstTask);
        TaskItem secondTask = new TaskItem();
        secondTask.money = "3";
        secondTask.content = "完成3个悬赏任务,不能作弊哦";
        game.tasks.add(secondTask);
        widgetData.data.gameList = new ArrayList<>();
        widgetData.data.gameList.add(game);
        return widgetData;
    }

    public static class WidgetBean {
        public String gold;// 总金币
        // 货币是否展示单位
        public boolean goldUnitShow = true;
        public String hb;// 总红包
        /**
         * Defaults to true, like goldUnitShow, so units show unless the data sets false.
         */
        public boolean hbUnitShow = true;
        public int refreshRate;// 刷新频率
        @Deprecated // 弃用，请使用新的gameList属性
        public Game game;// 进入的游戏
        @Deprecated // 弃用，请使用新的gameList属性
        public int gameSetFlag;// 是否设置过了游戏
        public String hbState; // 红包提现状态
        public List<Game> gameList;
        // 时间戳
        public long time;
    }

    public static class Game {
        public String name;
        public int state;
        public String stateStr; // 状态文字
        public String icon;
        public String gameId;

        /**
         * 游戏包名
         */
        public String pkg;
        public List<TaskItem> tasks;
    }

    public static class TaskItem {
        public String money;
        public String content;
    }
}
