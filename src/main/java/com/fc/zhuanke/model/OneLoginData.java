/*
 * Holds the settings for the one-tap login page from the number authentication service: title and
 * tip text, the login button label, custom buttons, extra protocol links, and one protocol link
 * per carrier in OperatorCofig.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 本机号码认证服务返回的 一键登录数据格式
 */
public class OneLoginData {

    public String title;            //授权页面标题
    public String extraTip;         //额外授权文案
    public String loginBtnText;     //授权页登录按钮内容
    /**
     * Each entry pairs its display text with a btnId.
     */
    public List<CustomBtn> otherBtns;   //授权页自定义按钮
    public List<ProtocolItem> protocols;//自定义本机号码认证协议
    public OperatorCofig operatorCofig; //各个运营商协议地址配置

    public static class CustomBtn {

        public String text;     //标题文案
        public String btnId;     //id
    }

    public static class ProtocolItem {

        public String name;     //协议名称
        public String url;      //协议链接
        public String prefix;   //协议前缀
        public String suffix;   //协议后缀
    }

    public static class OperatorCofig {

        public OperatorCofigItem mobile;
        public OperatorCofigItem telecom;
        public OperatorCofigItem unicom;
    }

    /**
     * Shared shape for the mobile, telecom and unicom entries: a protocol url and its name.
     */
    public static class OperatorCofigItem {

        public String url;
        public String name;
    }
}
