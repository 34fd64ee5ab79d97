/*
 * Holds the login response: main page URL, status, user identity and tokens, balance, bar flags,
 * an update offer, a hold-install page config and welcome picture configs. The outer toString
 * calls the toString of each nested class and prints null for any absent nested object.
 * WelcomeConfig.printf instead joins its picture URLs and logs one line.
 */
package com.fc.zhuanke.model;

import app.util.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 登录后返回的信息格式
 */
public class tagLoginInfor {
    public String mainUrl; // 主界面地址
    public int status;
    public String encryptId;
    public String loginToken; // 登录后获取的token
    public String nick;
    public String userId;
    public String balance; // 当前用户的余额
    public String headUrl;
    public int statusBar;
    public int noticeBar;
    public String webToken;

    public tagUpdate updateInfo;
    public tagInstallConfig HoldInstall;//滞留安装页
    public List<WelcomeConfig> welcomePicConfig;

    public static class tagUpdate {
        public String versionName;
        public String apkUrl;
        public int updateType;
        public long delayTime; // 用户选择稍后升级时间间隔
        public String updateContent;
        public String apkSize;
        public int TipNum; // 更新提示次数

        @Override
        public String toString() {
            return "tagUpdate{" +
                    "versionName='" + versionName + '\'' +
                    ", apkUrl='" + apkUrl + '\'' +
                    ", updateType=" + updateType +
                    ", delayTime=" + delayTime +
                    ", updateContent='" + updateContent + '\'' +
                    ", apkSize='" + apkSize + '\'' +
                    ", TipNum=" + TipNum +
                    '}';
        }
    }

    public static class tagInstallConfig {
        public String name;
        public String Pic;
        public String Content;

        @Override
        public String toString() {
            return "tagInstallConfig{" +
                    "name='" + name + '\'' +
                    ", Pic='" + Pic + '\'' +
                    ", Content='" + Content + '\'' +
                    '}';
        }
    }

    public static class WelcomeConfig {
        public int id;
        public long begintime;
        public long endtime;
        public String[] pic;
        public int stay;

        /**
         * Builds the pic list by hand: the first element starts the string and each later one
         * follows a comma, so {"a","b"} becomes "a,b".
         */
        public void printf() {
            String picUrl = "";
            // A null or empty array skips the loop and leaves picUrl empty, so the log shows [].
            if (pic != null && pic.length > 0) {
                for (int j = 0; j < pic.length; j++) {
                    if (j == 0) {
                        picUrl = pic[j];
                    } else {
                        picUrl = picUrl + "," + pic[j];
                    }
                }
            }
            // Brackets are added after the loop in every case, giving [a,b], or [] when there are
            // no pictures.
            picUrl = "[" + picUrl + "]";
            // No separator follows the id value, so id 5 with begintime 10 logs as
            // id：5beginTime：10.
            LogUtils.log("tag",
                    "id：" + id + "beginTime：" + begintime + "   endTime：" + endtime + "   picUrl：" + picUrl + "   stay：" + stay);
        }

        @Override
        public String toString() {
            // Arrays.toString prints null for a null pic array and [a, b] otherwise, unlike
            // printf's [a,b].
            return "WelcomeConfig{" +
                    "id=" + id +
                    ", begintime=" + begintime +
                    ", endtime=" + endtime +
                    ", pic=" + Arrays.toString(pic) +
                    ", stay=" + stay +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Fields appear in a different order from their declaration: mainUrl and loginToken come
        // after the nested objects.
        return "tagLoginInfor{" +
                "status=" + status +
                ", encryptId='" + encryptId + '\'' +
                ", nick='" + nick + '\'' +
                ", userId='" + userId + '\'' +
                ", balance='" + balance + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", statusBar=" + statusBar +
                ", noticeBar=" + noticeBar +
                ", updateInfo=" + (updateInfo != null ? updateInfo.toString() : "null") +
                ", HoldInstall=" + (HoldInstall != null ? HoldInstall.toString() : "null") +
                ", welcomePicConfig=" + (welcomePicConfig != null ? welcomePicConfig : "null") +
                ", mainUrl='" + mainUrl + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", webToken='" + webToken + '\'' +
                '}';
    }
}
