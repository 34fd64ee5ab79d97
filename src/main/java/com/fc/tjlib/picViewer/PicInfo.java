package com.fc.tjlib.picViewer;

/**
 * One picture of the viewer: its address and its size in pixels.
 */
public class PicInfo {
    public String url;
    public int width;
    public int height;
}
