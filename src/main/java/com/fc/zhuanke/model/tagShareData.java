/*
 * Share information: title, content, image, share URI, share_id and a type code.
 */
package com.fc.zhuanke.model;

/**
 * 分享信息对象
 */
public class tagShareData {

    public String content;
    public String share_id;
    public String shareImg;
    public String shareUri;
    public String title;
    public int type;
}
