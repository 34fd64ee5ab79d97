/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page object is the view itself: it is
 * added to the container when the page is instantiated and removed when the page is destroyed.
 */
package com.fc.tjlib.picViewer;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PicPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    public PicPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }
    @Override
    public int getCount() {
        return views.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the list's own view as the
        // page key.
        return view == object;
    }
    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across a save and restore.
        return null;
    }
}
