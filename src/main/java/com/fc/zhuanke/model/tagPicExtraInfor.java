package com.fc.zhuanke.model;

/**
 * 额外信息对象
 */
public class tagPicExtraInfor {

    public String Name;
    public String Tips;
    public String Alter; // 提示语
    public String Rule; // 校验表达式, 可以为空
    /**
     * As an int, CharLimit cannot be null, so a missing value reads as 0 and means no limit.
     */
    public int CharLimit; // 字数限制 可以为空  0-不限制
}
