/*
 * Online game task details: app id, name, icon, package, APK URL and a list of fileUniqueVal
 * strings.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 网游任务详情信息
 */
public class tagGameTaskDetaileInfo {

    public String appId;
    public String appName;
    public String appIcon;
    public String appPackage;
    public String apkUrl;
    public List<String> fileUniqueVal;
}
