/*
 * A full-screen picture viewer that the constructor attaches directly to the activity's content.
 * It builds one PicViewerItem page per PicInfo and hands them to a ViewPager through
 * PicPagerAdapter. Images load lazily: the starting page and each page selected later call
 * loadImage, and an "n/total" tip follows the selection. Tapping the root or a page plays a
 * zoom-out animation and then sets the view to GONE rather than removing it. This lets showPage
 * reuse the same pages by jumping to an index, loading it and zooming back in.
 */
package com.fc.tjlib.picViewer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class PicViewer extends RelativeLayout {
    private int count;
    private List<PicInfo> pics;
    private ViewPager viewPager;
    private PicViewerItem[] items;
    private ArrayList<View> pageViews;
    private TextView tipView;
    private int currentIndex;
    private Activity activity;
    public PicViewer(Activity activity, List<PicInfo> pics,
                     int currentIndex, int containerWidth, int containerHeight) {
        super(activity);
        // With no pictures the constructor stops here, before inflating or attaching anything, so
        // the pager, items and tip fields stay null.
        if (pics == null || pics.size() < 1) {
            return;
        }
        this.activity = activity;
        this.count = pics.size();
        // An index past the end falls back to the first picture; for example, index 5 with 3
        // pictures starts at 0.
        if (currentIndex >= this.count) {
            currentIndex = 0;
        }
        this.currentIndex = currentIndex;
        this.pics = pics;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.getInstance()
                .getLayoutId("fc_view_pic_viewer"), this);
        // The viewer covers the whole content area.
        activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setupPages must run after inflation because it looks up the tip and pager views inside
        // the inflated layout.
        setupPages(containerWidth, containerHeight);
        findViewById(ResourceIds.getInstance().getViewId
                ("root")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        startAnimation(AnimationUtils.loadAnimation(activity, ResourceIds
                .getInstance().getAnimId("activity_zoom_in")));
    }
    private void updateTip(int index) {
        // Shows a one-based position, so index 2 of 5 displays "3/5".
        tipView.setText((index+1)+"/"+count);
    }
    private void setupPages(int containerWidth, int containerHeight) {
        tipView = findViewById(ResourceIds.getInstance()
                .getViewId("tip"));
        viewPager = findViewById(ResourceIds.getInstance()
                .getViewId("viewPager"));
        pageViews = new ArrayList<View>();
        if (count > 0) {
            items = new PicViewerItem[count];
            // With a single picture the position tip is hidden entirely instead of showing "1/1".
            if (count <= 1) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setText((currentIndex+1)+"/"+count);
            }
            for (int i=0; i<count; i++) {
                items[i] = new PicViewerItem(getContext(), this, pics.get(i),
                        containerWidth, containerHeight);
                pageViews.add(items[i]);
            }
            viewPager.setAdapter(new PicPagerAdapter(pageViews));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    updateTip(index);
                    loadPage(index);
                }
                @Override
                public void onPageScrolled(int position,
                                           float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setCurrentItem(currentIndex);
            // Loads the starting page directly so its image is requested even if no selection
            // callback arrives for it; repeat calls do nothing once that page's image has arrived.
            loadPage(currentIndex);
        }
    }
    private boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }
    private void loadPage(int index) {
        items[index].loadImage();
    }
    private void hideWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                ResourceIds.getInstance().getAnimId("activity_zoom_out"));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only changes visibility, so the pages and their loaded images stay in
                // place for a later showPage.
                PicViewer.this.setVisibility(GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }
    /**
     * Returns true only when the viewer was visible and has started hiding, and false when it was
     * already hidden.
     */
    public boolean hideIfShown() {
        if (isViewVisible()) {
            hideWithAnimation();
            return true;
        }
        return false;
    }
    public void showPage(int index) {
        // Switches pages without a scroll animation, then loads the target page directly; a second
        // load request from a selection callback is skipped once the image has arrived.
        viewPager.setCurrentItem(index, false);
        loadPage(index);
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(activity, ResourceIds
                .getInstance().getAnimId("activity_zoom_in")));
    }
}
