/*
 * Reports each vertical scroll position of a ScrollView to one optional listener. onScrollChanged
 * lets the framework handle the change first and then passes the new scrollY, in pixels, to the
 * listener set by setOnScrollListener; a later call replaces the listener, and null stops the
 * reports.
 */
package com.fc.zhuanke.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Adds nothing to the ScrollView result.
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollY);
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        /**
         * Receives only the new vertical offset; the horizontal and old offsets are not passed on.
         */
        void onScrolled(int scrollY);
    }

}
