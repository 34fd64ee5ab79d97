/*
 * Shows one web page in a WebViewWrapper placed under a title bar, set up entirely from intent
 * extras that the two static start helpers write. initData copies the extras into fields,
 * initViews builds the title bar and adds the wrapper below the view with id title, and bindData
 * loads the url, letting the page's own title fill the bar only when none was passed. showClose
 * and backMode decide how back presses and closing behave, and showClose also picks the opening
 * and closing animations. Activity result, resume and release calls are passed to the wrapper once
 * it exists.
 */
package com.fc.zhuanke.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.binding.TitleBinding;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;
import app.toast.ToastHelper;

/**
 * 公用 Web 页面，复用 WebViewWrapper
 */
public class WebActivity extends ZKBaseActivity {


    /**
     * Set in getLayoutId; every title bar access goes through it.
     */
    private TitleBinding binding;
    /**
     * Created in initViews and null before that, which is why the lifecycle forwards check it
     * first.
     */
    private WebViewWrapper webViewWrapper;

    private String url;
    private String title;
    private int showNavBar; // 0-hide; 1-show
    private int backMode; // 1-going back; 2-handled by WebViewWrapper; other-close
    /**
     * 1 adds a close button, makes back close the page at once and switches to the vertical slide
     * animations; any other value uses a plain finish.
     */
    private int showClose;
    /**
     * Colour string for the title background and status bar; null or empty keeps the defaults.
     */
    private String statusBarColor;


    @Override
    public void initData(Bundle bundle) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Missing extras default to a visible bar (1), backMode 0, which closes on back, and no
        // close button (0).
        showNavBar = getIntent().getIntExtra("showNavBar", 1);
        backMode = getIntent().getIntExtra("backMode", 0);
        showClose = getIntent().getIntExtra("showClose", 0);
        statusBarColor = getIntent().getStringExtra("statusBarColor");
        // The url check comes after all extras are read, so closeActivity already sees the
        // requested showClose value.
        if (TextUtils.isEmpty(url)) showDataErrorAndExit();
    }

    @Override
    public void releaseResources() {
        // The screen is done: its web view is destroyed.
        if (null != webViewWrapper) webViewWrapper.destroyWebView();
    }

    /**
     * Back is decided in this order: showClose 1 closes at once; a page that did not load closes;
     * otherwise backMode 1 steps back in the page history and closes when goBackIfPossible reports
     * false, 2 leaves it to the wrapper, and any other value closes.
     */
    @Override
    public void onBackPressedAction() {
        if (showClose == 1) {
            closeActivity();
            return;
        }
        if (webViewWrapper.isLoadSuccess()) {
            if (backMode == 1) {
                if (!webViewWrapper.goBackIfPossible()) {
                    closeActivity();
                }
            } else if (backMode == 2) {
                webViewWrapper.onBackPressed();
            } else {
                closeActivity();
            }
        } else {
            closeActivity();
        }
    }

    @Override
    public void closeActivity() {
        // The downward animation mirrors the upward one that start and startWithStatusBar use when
        // showClose is 1.
        if (showClose == 1) ActivityNavigator.finishWithAnimation(this, R.anim.aty_top_to_bom);
        else ActivityNavigator.finish(this);
    }

    @Override
    public void bindData() {
        webViewWrapper.setLoadingType(1);
        webViewWrapper.load(this, url, new PageCallback() {
            @Override
            public void onTitleReceived(String pageTitle) {
                // A title passed by the launcher wins; the page title only fills an empty one.
                if (TextUtils.isEmpty(title)) binding.titleBar.setTitle(pageTitle);
            }

            @Override
            public void onPageResult(boolean success, String message) {}
        });
    }

    // the content view is set through data binding, so no layout id is returned
    @Override
    public int getLayoutId() { binding = DataBindingUtil.setContentView(this, R.layout.activity_web); return 0; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the wrapper only after it was created in initViews.
        if (webViewWrapper != null) webViewWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have filled statusBarColor and binding. A
        // passed colour tints the title bar and the status bar, with #464646 handed to
        // parseColorWithFallback as the fallback.
        if (!TextUtils.isEmpty(statusBarColor)) {
            binding.titleBar.setTitleBgColor(statusBarColor);
            XStatusBar.setColor(this, AppHelper.parseColorWithFallback(statusBarColor, "#464646"), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewWrapper != null) webViewWrapper.onResume();
    }

    @Override
    public void initViews() {
        if (showNavBar == 1) {
            binding.titleBar.setActivityAndTitle(this, title);
            binding.titleBar.setBackText("");
        } else binding.titleBar.setVisibility(View.GONE);

        if (showClose == 1) {
            binding.titleBar.showCloseButton();
        }

        webViewWrapper = new WebViewWrapper(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The page is laid out below the view with id title.
        lp.addRule(RelativeLayout.BELOW, R.id.title);
        binding.rootLayout.addView(webViewWrapper, lp);
    }

    private void showDataErrorAndExit() {
        // Reached when url is missing: a short toast, then the normal close path, so showClose
        // still picks the animation.
        ToastHelper.getInstance().showText("数据错误", Toast.LENGTH_SHORT);
        closeActivity();
    }

    /**
     * Both launchers put the same extras into the bundle. showClose == 1 opens the page with the
     * bottom-to-top animation that closeActivity reverses.
     */
    public static void start(Activity activity, String title, String url, int showNavBar,
                             int backMode, int showClose) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("showNavBar", showNavBar);
        bundle.putInt("backMode", backMode);
        bundle.putInt("showClose", showClose);
        if (showClose == 1) ActivityNavigator.startWithAnimation(activity, WebActivity.class, R.anim.aty_bom_to_top, bundle);
        else ActivityNavigator.open(activity, WebActivity.class, bundle);
    }

    /**
     * Same as start plus statusBarColor, which onCreate applies to the title background and the
     * status bar.
     */
    public static void startWithStatusBar(Activity activity, String title, String url, int showNavBar,
                                          int backMode, int showClose, String statusBarColor) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("showNavBar", showNavBar);
        bundle.putInt("backMode", backMode);
        bundle.putInt("showClose", showClose);
        bundle.putString("statusBarColor", statusBarColor);
        if (showClose == 1) ActivityNavigator.startWithAnimation(activity, WebActivity.class, R.anim.aty_bom_to_top, bundle);
        else ActivityNavigator.open(activity, WebActivity.class, bundle);
    }
}
