/*
 * Holds a try-out task detail: app name, logo and download URL, credential type, gold and done
 * score, tip texts, and a linked CPL task in Relation.
 */
package com.fc.zhuanke.model;

/**
 * 试玩提成接口的JSON格式
 */
public class tagDownTaskDetailInfo {

    public String IDTask;
    public int RequestTime;
    public String Content;
    public String Logo;
    public String AppName;
    public String UrlDownload;
    public String CredentialID;
    public String Gold;
    public String DoneScore;
    public String extraTaskTip; // 更多额外任务
    public String stepTips;     // 试玩步骤提示语
    public tagCPLTask Relation;

    /**
     * Also used by tagSignTaskDetailInfo.Relation.
     */
    public static class tagCPLTask {
        public String CplIDTask;
        public String CplAppName;
        public String TaskGold;
        public String Tips;
    }
}
