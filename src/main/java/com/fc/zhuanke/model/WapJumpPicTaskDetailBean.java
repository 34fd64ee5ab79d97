/*
 * Fields for opening a picture task detail: IDTask, IDJT, JTType and the status bar colour.
 */
package com.fc.zhuanke.model;

/**
 * 图片任务详情的JSON格式
 */
public class WapJumpPicTaskDetailBean {

    public String IDTask;

    public String IDJT;
    public int JTType;
    public String statusBarColor; // 状态栏颜色
}
