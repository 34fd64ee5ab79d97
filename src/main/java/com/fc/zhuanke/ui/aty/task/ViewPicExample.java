/*
 * A full-screen overlay that shows one example picture described by a tagPic. The constructor
 * inflates the layout into this view and attaches it to the activity's content, so the overlay
 * appears as soon as it is built. adjustImageSize sets the image bounds from the picture's stated
 * size before the image loads asynchronously. Any touch on the background or the close text runs
 * dismiss, which plays a zoom-out animation and then hides the view. show makes it visible again
 * and rearms dismiss, and hideIfShowing lets back-key handling close it.
 */
package com.fc.zhuanke.ui.aty.task;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagPic;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;

public class ViewPicExample extends RelativeLayout {
    private ZKBaseActivity activity;
    private tagPic pic;
    private ImageView picImage;
    private TextView closeText,loadingText;
    /**
     * Set by dismiss and cleared by show.
     */
    private boolean dismissed;

    public ViewPicExample(ZKBaseActivity activity,tagPic pic) {
        super(activity);
        this.activity=activity;
        this.pic=pic;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view=inflater.inflate(R.layout.view_picexample, this);
        picImage=view.findViewById(R.id.image);
        closeText=view.findViewById(R.id.close);
        loadingText=view.findViewById(R.id.loading);
        RelativeLayout rl=view.findViewById(R.id.rl);

        // Every touch on the root layout dismisses the overlay and is consumed, so a touch on the
        // picture also closes it.
        rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT );
        // Inflating with this as the root returns this view, so the overlay adds itself to the
        // activity's content, filling it.
        activity.addContentView(view, layoutParams);

        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The size is fixed before loading, and FIT_XY on completion stretches the bitmap to
        // exactly those bounds.
        adjustImageSize();
        ImageCache.loadImage(pic.Src, picImage, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url, View view, String reason) {

            }

            @Override
            public void onLoadComplete(String url, View view, Bitmap loadedImage) {
                loadingText.setVisibility(GONE);
                picImage.setScaleType(ImageView.ScaleType.FIT_XY);
                picImage.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Fits pic into screenWidth by screenHeight. If the area is taller relative to its width than the
     * picture, width fills and height scales. For example, area 1080x1920 with picture 800x600
     * gives 1080 by 810. Otherwise height fills.
     */
    private void adjustImageSize(){
        int width=pic.Width;
        int height=pic.High;
        int totalW= LoginState.screenWidth;
        int totalH=LoginState.screenHeight;
        int newH;
        int newW;
        // Both ratios are height over width in double arithmetic, so a zero dimension gives
        // infinity or NaN rather than an exception.
        double areaRatio=totalH*1.0/totalW;
        double picRatio=height*1.0/width;

        if(areaRatio>picRatio){
            //scalew first
            newH= (int) (height*(totalW*1.0/width));
            newW=totalW;
        }else{
            //scaleh first
            newW= (int) (width*(totalH*1.0/height));
            newH=totalH;
        }
        Logger.logErrorWithTag("ViewPicExample", "newH===" + newH + "----newW==" + newW);
        RelativeLayout.LayoutParams layoutParams= (LayoutParams) picImage.getLayoutParams();
        layoutParams.height=newH;
        layoutParams.width=newW;
        picImage.setLayoutParams(layoutParams);
    }

    /**
     * This returns true when the overlay was visible, so the caller can treat the back key as
     * handled. During the exit animation the view is still VISIBLE, so the call returns true while
     * dismiss returns early.
     */
    public boolean hideIfShowing() {
        if(getVisibility()==VISIBLE){
            dismiss();
            return true;
        }

        return false;
    }

    public void show() {
        dismissed=false;
        setVisibility(VISIBLE);
    }

    public void dismiss(){
        // dismissed stops a second dismissal from restarting the animation. show() clears it.
        if(dismissed){
            return;
        }
        dismissed=true;
        final Animation anim=  AnimationUtils.loadAnimation(
                getContext(), R.anim.activity_zoom_out);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only after the animation ends, so isShowing-style checks
                // see VISIBLE until then.
                setVisibility(GONE);

            }
        });
        startAnimation(anim);
    }
}
