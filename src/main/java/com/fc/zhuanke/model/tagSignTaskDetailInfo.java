/*
 * Holds a sign-in task detail: app data, credential type, gold and done score, a final step tip, a
 * per-day sign list, and a linked CPL task that reuses tagDownTaskDetailInfo.tagCPLTask.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 签到提成接口的JSON格式
 */
public class tagSignTaskDetailInfo {

    public String IDTask;
    public int RequestTime;
    public String Logo;
    public String AppName;
    public String CredentialID; // 凭证类型
    public String UrlDownload;
    public String Gold;
    public String DoneScore; // 签到满足条件后的分值
    public String finishStep; // 最终步骤的提示
    public List<tagSignItem> SignDetail; // 每天签到的返利
    public tagDownTaskDetailInfo.tagCPLTask Relation;

    public static class tagSignItem {
        public int SignDay; // 签到的天数
        public String SignFee; // 签到后的返利分数
        public int State; // 状态 (0:未完成, 1:已完成, 2:已经错过)
    }
}
