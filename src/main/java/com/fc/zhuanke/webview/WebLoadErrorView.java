/*
 * Error panel shown over the web page when a load fails. The constructor inflates a landscape or
 * portrait layout into this view. showError connects the refresh button to a ReloadListener and
 * makes the panel visible, and hide sets it to GONE.
 */
package com.fc.zhuanke.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class WebLoadErrorView extends RelativeLayout {

    public WebLoadErrorView(Context context) {
        this(context, null);
    }

    public WebLoadErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the layout is inflated exactly once per instance.
     */
    public WebLoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * 动态载入布局
     *
     * @param context context
     *
     */
    private void inflateLayout(Context context) {
        // Orientation is checked only at construction, so a rotation that keeps this view instance
        // keeps the first layout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View.inflate(context, R.layout.view_web_loaderror_h, this);
        } else {
            View.inflate(context, R.layout.view_web_loaderror, this);
        }
    }

    public void showError(ReloadListener buttonListener, boolean isInDialog) {
        Button btn = findViewById(R.id.refresh);
        btn.setOnClickListener(v -> {
            onRefreshClicked(buttonListener, v);
        });

        // Inside a dialog, the image gets a 50 px top margin and the refresh button is hidden, so
        // the panel offers no reload there.
        if (isInDialog) {
            ImageView image = findViewById(R.id.nowlan_image);
            ((RelativeLayout.LayoutParams) image.getLayoutParams()).setMargins(0, 50, 0, 0);

            btn.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel before reloading so it is gone while the page loads again. A null listener
     * only hides it.
     */
    private void onRefreshClicked(ReloadListener buttonListener, View v) {
        hide();
        if (buttonListener != null) {
            buttonListener.reload();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    interface ReloadListener {
        void reload();
    }
}
