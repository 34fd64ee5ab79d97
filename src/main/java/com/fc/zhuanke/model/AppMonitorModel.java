/*
 * Holds the state of one monitored app and decides whether a reward dialog may be shown for it.
 * needShowRewardDialog combines awardType with todayHasPlay, and printData writes selected fields
 * to the debug log.
 */
package com.fc.zhuanke.model;

import android.util.Log;

import d.a.a.log.Logger;

/**
 * APP监控实体对象
 */
public class AppMonitorModel {

    public boolean platformFlag;//是否是通过平台下载的flag标记
    public String appName;
    public String appId;
    public String packageName;
    public String platformPkg;  // APP下载平台包名
    public String score;        // 完成后的得分
    public String award;        // 奖励及推广

    public long lanucherTime;           // 开始启动计算时长的时间戳
    public int awardType; // 奖励类型, 1、2、4 时可弹出奖励框
    public int alreadyPlayTime; // 今天的游戏启动时长总计(单位分)
    public int mustPlayTime;    // 玩游戏最低时长（单位分钟）
    public int todayHasPlay;    // 今天是否已经玩过游戏, 0:没玩过,1:玩过


    /**
     * True only when awardType is 1, 2 or 4 and todayHasPlay is 1, so awardType 3, or todayHasPlay
     * 0, gives false.
     */
    public boolean needShowRewardDialog() {
        return (awardType == 1 || awardType == 2 || awardType == 4) && todayHasPlay == 1;
    }

    public void printData() {
        String logStr = "appId=" + appId + ",awardType=" + awardType + ",alreadyPlayTime=" + alreadyPlayTime + ",todayHasPlay=" + todayHasPlay;
        Logger.logWithTag(Log.DEBUG, "AppMonitorModel", "AppMonitorModel ==" + logStr);
    }
}
