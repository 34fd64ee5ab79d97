/*
 * One page of the picture viewer. It inflates its own layout and, as soon as it is built, sizes
 * its image view from the picture's width and height relative to the container. It fetches the
 * bitmap only when loadImage is called. A loading indicator stays visible until the fetch
 * completes, and tapping the page asks the owning viewer to hide.
 */
package com.fc.tjlib.picViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.util.ResourceIds;

public class PicViewerItem extends RelativeLayout {
    /**
     * Set only when a load completes, so after a failed or still-running fetch the next loadImage
     * call tries again.
     */
    private boolean loaded;
    private ImageView imageView;
    private TextView loadingView;
    private int containerHeight, containerWidth;
    private PicInfo info;
    public PicViewerItem(Context context,
                         final PicViewer viewer, PicInfo info,
                         int containerWidth, int containerHeight) {
        super(context);
        this.containerHeight = containerHeight;
        this.containerWidth = containerWidth;
        this.info = info;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.getInstance()
                .getLayoutId("fc_view_pic_viewer_item"), this);
        imageView = findViewById(ResourceIds.getInstance()
                .getViewId("pic"));
        loadingView = findViewById(ResourceIds.getInstance()
                .getViewId("loading"));
        findViewById(ResourceIds.getInstance()
                .getViewId("rl")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewer.hideIfShown();
            }
        });
        fitToContainer();
    }
    // Fits the picture into the container while keeping its aspect ratio.
    private void fitToContainer() {
        int picWidth = info.width, picHeight = info.height;
        int height = containerHeight;
        int width = containerWidth;
        // Compares height-to-width ratios: when the container is relatively taller than the
        // picture, the full width is kept and the height shrinks. Example: a container 1080 wide
        // and 1920 tall with an 800 by 600 picture gives 1.78 > 0.75, so height becomes 600 *
        // 1080/800 = 810 and width stays 1080.
        if (height*1.0/width > picHeight*1.0/picWidth) {
            height = (int) (picHeight*(width*1.0/picWidth));
        } else {
            // Otherwise the full container height is kept and the width is scaled by the same
            // factor.
            width = (int) (picWidth*(height*1.0/picHeight));
        }
        // setPicSize takes height first, then width.
        setPicSize(height, width);
    }
    public void loadImage() {
        if (!loaded) {
            ImageCache.loadImage(info.url, imageView,
                    new ImageLoadCallback() {
                        @Override
                        public void onLoadFailed(String uri, View view, String s) {
                        }
                        @Override
                        public void onLoadComplete(String uri, View view, Bitmap bitmap) {
                            loaded = true;
                            setPic(bitmap);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }
    public void setPic(Bitmap bm) {
        // FIT_XY stretches the bitmap to the view's size, which fitToContainer has already set to
        // the picture's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bm);
    }
    public void setPicSize(int height, int width) {
        // The cast requires the image view's layout parameters to be RelativeLayout's.
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        imageView.setLayoutParams(lp);
    }
}
