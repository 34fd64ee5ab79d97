package com.fc.zhuanke.model;

import java.util.List;

/**
 * 指定链接的参数配置对象
 */
public class tagSelfWebData {

    public String webTitle;     // 通过传递的title显示
    public int webDirection;    // 网页显示的方向 0-竖屏展示(默认) 1-横屏展示 2-视频横屏展示
    public String webUrl;
    public ShareData shareData; // 网页的分享数据
    public List<Integer> menuArr; // 显示的网页上方右上角按钮顺序
    public int webType;         // 0-普通网页链接  1-电影信息列表  2-电影领取地址
    /**
     * webType and webOwner default to 0 when not set, which means a plain link on the own site.
     */
    public int webOwner;       // 0-网赚网站  1-第三方网站

    public static class ShareData {

        public String title;
        public String content;
        public String shareUri;
        public String shareImg;
    }
}
