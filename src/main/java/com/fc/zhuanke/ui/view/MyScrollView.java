package com.fc.zhuanke.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes each scroll change to at most one listener.
 */
public class MyScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override // android.widget.ScrollView
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override // android.widget.ScrollView, android.view.View
    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        ScrollListener scrollListenerVar = this.scrollListener;
        if (scrollListenerVar != null) {
            // Only the new vertical offset (scrollY) is passed on; the horizontal and previous
            // positions are dropped.
            scrollListenerVar.onScrolled(i2);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnScrollListener(ScrollListener scrollListenerVar) {
        this.scrollListener = scrollListenerVar;
    }

    public interface ScrollListener {
        void onScrolled(int i);
    }

}
