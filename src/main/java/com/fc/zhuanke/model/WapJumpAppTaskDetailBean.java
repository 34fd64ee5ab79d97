/*
 * Fields for opening an app task detail: task id, status bar colour, JTNum, and the market, task
 * and jump type codes.
 */
package com.fc.zhuanke.model;

/**
 * app任务详情的JSON格式
 */
public class WapJumpAppTaskDetailBean {

    public String IDTask;
    public String statusBarColor; // 状态栏颜色
    public int JTNum;
    public int AppMarketType;   //市场类型
    public int TaskType;        //任务类型
    public int JTType;          // 任务跳转类型
}
