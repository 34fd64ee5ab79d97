/*
 * Holds an advanced task detail: content, sample pictures, extra submit fields, app download data
 * and market info, score values, time limits, jump links, screenshot directories, model limits and
 * display texts. It reuses tagPic, tagPicExtraInfor and tagPicTaskDetaileInfo.TagModelVersion for
 * its pictures, fields and limits.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 高级任务接口的JSON解析
 */
public class tagHighTaskDetaileInfo {
    public String IDTask;
    public String IDJT;        // 任务链接标识
    public String Content;       // 任务内容
    /**
     * DemoPic holds a single sample picture, kept beside the DemoPicList list.
     */
    public tagPic DemoPic;
    public List<tagPic> DemoPicList;        // 示例图片
    public List<tagPicExtraInfor> OtherInfo;// 提交截图页面自定义信息
    public String Logo;
    public String AppName;
    public String UrlDownload;  // 试玩的下载链接
    public String CredentialID; // 凭证类型
    public String Gold;          // 分值
    public String DoneScore;
    public String GoodContent;
    public int JTNum;
    public String SubmitTip;        // 上传图片界面提示信息
    public String HelpUrl;          // 帮助链接
    public String extraTaskTip;     // 更多额外任务
    public int OpenTime;     // 打开时间
    public TagPlatformInfo MarketInfo;  // 安装应用商城的信息
    public int TimeLimit;           // 试玩时间
    public String JTUrl_AD;     //安装跳转连接
    public String JTUrl_Allow;       //允许跳转信息

    public List<String> ScreenshotsDir;//安装截图目录

    public String NoticeMsg; //安装成功上传提示

    /**
     * The element type comes from tagPicTaskDetaileInfo, so changes there affect this list.
     */
    public List<tagPicTaskDetaileInfo.TagModelVersion> limitList;
    public String SearchKey;//搜索关键词
    public String Tips;
    public String Title;
    public String Toast;

    public static class TagPlatformInfo {
        public String Name;
        public String Icon;
        public String PackageName;
        public String DownloadUrl;
        public int JumpDetail; // 0-跳转下载，1-跳转到详情
    }
}
