package com.fc.zhuanke.model;

import java.util.List;

/**
 * 后台发独立弹框协议对象
 */
public class ServerDialogBean {

    public DialogText title;
    public DialogText content;
    public List<DialogBtn> btns;
    /**
     * backAction is an int and defaults to 0 when not set.
     */
    public int backAction;

    public static class DialogText {

        public String text;
        public int type;    // 0-默认显示,1-加粗显示
        public String align;// Left-左对齐(默认),Center-居中对齐,Right-右对齐
    }
    /**
     * ZKBaseActivity.handleDialogButton runs action: 1 to 4 close the dialog (3 then opens url),
     * 5 opens url and keeps it; 0 and any other value do nothing.
     */
    public static class DialogBtn {

        public String text;
        public String url;
        public int action; //0-关闭窗口(默认),1-跳转
        public String textColor;
        public String bgColor;
        public String align;// Left-左对齐(默认),Center-居中对齐,Right-右对齐
    }
}
