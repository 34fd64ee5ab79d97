/*
 * Shows an agreement page in a WebViewWrapper inside a centred panel whose width comes from the
 * screen width, with a header and an ok button that closes the screen. initData reads the url and
 * title extras, initViews looks up the layout's views and sizes the panel, and bindData loads the
 * page, letting the page title fill the header only when no title was passed. Back walks the page
 * history once the page has loaded and closes otherwise, and every close path plays the same
 * zoom-out animation.
 */
package com.fc.zhuanke.ui.aty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import app.util.LogUtils;
import app.util.ScreenUtils;
import sdk.common.core.app.DensityUtil;

/**
 * 协议 Web 页面，复用 WebViewWrapper
 */
public class WebProtocolActivity extends ZKBaseActivity {

    private TextView titleView;
    private WebViewWrapper webView;
    private TextView okButton;

    private String url;
    private String title;


    @Override
    public void initData(Bundle bundle) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void releaseResources() {
        webView.destroyWebView();
    }

    @Override
    public void onBackPressedAction() {
        // After a successful load, back steps through the page history and closes once
        // goBackIfPossible reports false; a page that did not load closes right away.
        if (webView.isLoadSuccess()) {
            if (!webView.goBackIfPossible()) closeActivity();
        } else closeActivity();
    }

    /**
     * Back and the ok button both end here, so both play activity_zoom_out_pro.
     */
    @Override
    public void closeActivity() { ActivityNavigator.finishWithAnimation(this, R.anim.activity_zoom_out_pro); }

    @Override
    public void bindData() {
        webView.setLoadingType(1);
        webView.load(this, url, new PageCallback() {
            @Override
            public void onTitleReceived(String pageTitle) {
                if (TextUtils.isEmpty(title)) titleView.setText(pageTitle);
            }

            @Override
            public void onPageResult(boolean success, String message) {}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XStatusBar.setColor(this, 0, 0);
    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        webView = findViewById(R.id.viewweb);
        okButton = findViewById(R.id.ok);
        LinearLayout layout = findViewById(R.id.protocolLL);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Taken from the extra; bindData only replaces it when that extra was empty.
        titleView.setText(title);
        // The screen size is measured once and kept in LoginState. screenWidth holds the width in
        // pixels and screenHeight the height; 0 means not yet measured.
        if (LoginState.screenWidth == 0) {
            LoginState.screenWidth = ScreenUtils.getScreenSize(this)[0];
            LoginState.screenHeight = ScreenUtils.getScreenSize(this)[1];
        }
        int screenWidth = LoginState.screenWidth;
        LogUtils.debug("atyProtcol", "display width:" + screenWidth + " height:" + LoginState.screenHeight);
        // The panel width is 72% of px2dp of the screen width, cut to 750 when larger, and dp2px
        // of the result becomes the layout width. E.g. if px2dp gives 360, 72% is 259.2, truncated
        // to 259, under the cap, so dp2px(259) is set.
        int panelWidthDp = (int) (DensityUtil.px2dp(screenWidth) * 0.72F);
        panelWidthDp = panelWidthDp > 750 ? 750 : panelWidthDp;
        layout.getLayoutParams().width = DensityUtil.dp2px(panelWidthDp);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_web_x5_protocol; }
}
