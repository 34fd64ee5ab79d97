/*
 * A task's sample picture: its source address, height and width.
 */
package com.fc.zhuanke.model;

/**
 * 示例图片
 */
public class tagPic {
    public String Src;
    public int High;
    public int Width;
}
