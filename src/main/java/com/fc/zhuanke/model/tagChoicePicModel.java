/*
 * Data for choosing a sample picture: demo pictures, extra submit fields, task identifiers, JTNum,
 * a submit tip and from.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 选择示例图片对象
 */
public class tagChoicePicModel {

    public List<tagPic> DemoPicList; // 图片任务的示例图片
    public List<tagPicExtraInfor> OtherInfo; // 其它提交信息
    public String IDTask;
    public String IDJT;
    public int JTNum;
    public String SubmitTip; // 提交界面提示信息
    public int from;
}
