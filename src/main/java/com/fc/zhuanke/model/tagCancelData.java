/*
 * Record of account cancellations: a version, the time of the record and a cancel count.
 */
package com.fc.zhuanke.model;

/**
 * 注销用户统计
 */
public class tagCancelData {

    public String recordVersion; // 版本号
    public long recordTime;     // 记录的时间戳
    public int hasCancelTimes;
}
