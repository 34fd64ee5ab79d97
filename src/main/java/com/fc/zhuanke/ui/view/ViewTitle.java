/*
 * Inflates view_title into itself and keeps references to its back button, close button, title
 * text, back text and background. One shared click listener serves both buttons. The close button
 * starts hidden; showCloseButton shows it in place of the back button. The other setters change
 * the title and back text and the background color or drawable.
 */
package com.fc.zhuanke.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;

/**
 * Title bar built from view_title. Back and close both call the activity's onBackPressed, but only
 * after setActivityAndTitle has supplied an activity.
 */
public class ViewTitle extends RelativeLayout {
    private LinearLayout backButton;
    private RelativeLayout closeImage;
    private RelativeLayout titleBg;
    private TextView titleText;
    private TextView backText;
    private BackClickListener clickListener;
    private ZKBaseActivity activity;

    public ViewTitle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_title, this);
        initViews();
    }

    private void initViews() {
        clickListener = new BackClickListener();
        titleBg = findViewById(R.id.title_bg);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.titleTxt);
        backText = findViewById(R.id.backTv);
        closeImage = findViewById(R.id.closeImageView);
        // Stays hidden until showCloseButton is called.
        closeImage.setVisibility(GONE);
        backButton.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
    }

    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Matching the id lets one listener instance serve both views.
            if ((viewId == R.id.back || viewId == R.id.closeImageView) && activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * The string goes to Color.parseColor, e.g. "#FF0000". An unparseable value throws, the
     * exception is printed, and the old background stays.
     */
    public void setTitleBgColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                titleBg.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActivityAndTitle(ZKBaseActivity activity, String txt) {
        this.activity = activity;
        // Null or empty becomes "", so the title is cleared rather than set from null.
        if (TextUtils.isEmpty(txt)) {
            txt = "";
        }
        titleText.setText(txt);
    }
    public void showCloseButton() {
        closeImage.setVisibility(VISIBLE);
        // INVISIBLE keeps the back button's layout space while the close button shows.
        backButton.setVisibility(INVISIBLE);
    }

    public void setBackBgSelector(int resId) {
        backButton.setBackgroundResource(resId);
    }

    public void setBackText(String text) {
        backText.setText(text);
    }

    public void setBgColor(int resId) {
        // resId must name a color resource, not hold a color value.
        titleBg.setBackgroundColor(getContext().getResources().getColor(resId));
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        titleText.setText(title);
    }
}
