/*
 * Callbacks for showing an example image and picking a picture.
 */
package com.fc.zhuanke.ui.aty.task;

public interface ChoicePicListener {
    public void onShowExample(String url);

    public void onPickPic(int pos);
}
