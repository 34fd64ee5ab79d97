/*
 * Holds the screenshot task reply as public fields with no logic. DemoPic and DemoPicList reuse
 * tagPic, and each limitList entry pairs a model string with a version string.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 截图任务接口的JSON解析
 */
public class tagPicTaskDetaileInfo {
    public String IDTask;
    public String IDJT;
    public String Title;
    public String Gold;
    public String Content;
    public String Logo;
    public String AppName;
    public String HelpUrl;
    public String NoticeMsg;
    public String SubmitTip;
    public String UrlDownload;
    public String CredentialID;
    public String JTUrl_AD;
    public String JTUrl_Allow;
    public int TimeLimit;
    public List<String> ScreenshotsDir;
    public tagPic DemoPic;
    public List<tagPic> DemoPicList;
    public List<TagModelVersion> limitList;

    public static class TagModelVersion {
        public String model;
        public String version;
    }
}
