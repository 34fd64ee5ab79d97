/*
 * A picture to upload: its file path and a rotate value.
 */
package com.fc.zhuanke.model;

/**
 * 上传图片
 */
public class tagPicInfor {

    public String path;
    public int rotate;
}
