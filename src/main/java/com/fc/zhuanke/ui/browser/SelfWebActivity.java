/*
 * Shows a page in a WebViewWrapper, driven by a JSON string passed in the "data" extra, with back
 * and close buttons and a configurable action menu. initData parses and checks that JSON and trims
 * the menu codes. onCreate, initViews and bindData each return early when webData is null, so
 * rejected input only shows an error toast and finishes. webType 1 puts a title bar above the
 * page; any other type lays the page full-size under a second bar, and type 2 also asks before
 * closing. The codes in webData.menuArr set the toolbar icon and fill BrowserMenuDialog, whose
 * clicked position indexes back into the same list.
 */
package com.fc.zhuanke.ui.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import app.util.JsonUtils;
import app.toast.ToastHelper;

import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.binding.MenuBinding;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.model.tagSelfWebData;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class SelfWebActivity extends ZKBaseActivity {

    /**
     * Created only in initViews when webData is valid, so it can still be null in onResume,
     * onActivityResult and releaseResources.
     */
    private WebViewWrapper webView;

    /**
     * Null once initData rejects the input; otherwise its menuArr holds only codes 1 to 5.
     */
    private tagSelfWebData webData;
    /**
     * Set as a side effect of getLayoutId.
     */
    private MenuBinding binding;


    /**
     * Used when the input is missing or has no URL: shows the toast, then finishes.
     */
    private void showDataError() {
        ToastHelper.getInstance().showText("数据错误", Toast.LENGTH_SHORT);
        closeActivity();
    }



    private void onBackClick(View v) {
        onBackPressedAction();
    }

    private void onCloseClick(View v) {
        closeActivity();
    }

    private void onMenuClick(View v) {
        showMenu();
    }

    /**
     * A type 2 page asks for confirmation first. The dialog can be dismissed with back but not by
     * touching outside it, and only the right button closes the activity. Any other type closes at
     * once.
     */
    private void onCloseGameClick(View v) {
        if (webData.webType == 2) {
            TwoButtonDialog dialog = new TwoButtonDialog(this);
            dialog.setMode(2);
            dialog.setTitle("");
            dialog.setMessage("确定要关闭游戏？");
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("关闭游戏");
            dialog.setListener(new DialogCallback() {
                @Override
                public void onLeftClick() {
                    dialog.cancel();
                }

                @Override
                public void onRightClick() {
                    dialog.cancel();
                    closeActivity();
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            closeActivity();
        }
    }

    private void onMenu2Click(View v) {
        showMenu();
    }

    private void showMenu() {
        // A menu holding only refresh skips the dialog and reloads straight away. For example, [1]
        // reloads, while [1, 2] or [3] opens the dialog.
        if (webData.menuArr.size() <= 1 && webData.menuArr.get(0) == 1) {
            webView.reload(false);
        } else {
            BrowserMenuDialog.show(this, webData.menuArr, new DialogCallback() {
                @Override
                public void onItemClick(int position) {
                    // position indexes the same menuArr that was passed to the dialog, so the
                    // list's order decides which action each row runs.
                    int type = webData.menuArr.get(position);
                    if (type == 1) {
                        //刷新
                        webView.reload(false);
                    } else if (type == 2) {
                        //复制链接
                        String url = webView.getUrl();
                        // Copy and open-in-browser use the page's current URL and fall back to the
                        // configured webUrl when the view reports none.
                        if (AppHelper.copyToClipboard(TextUtils.isEmpty(url) ? SelfWebActivity.this.webData.webUrl : url)) {
                            ToastHelper.getInstance().showText("复制成功", Toast.LENGTH_LONG);
                        }
                    } else if (type == 3) {
                        //浏览器打开
                        String url = webView.getUrl();
                        AppHelper.openInBrowser(TextUtils.isEmpty(url) ? SelfWebActivity.this.webData.webUrl : url);
                    } else if (type == 4) {
                        //分享微信
                        if (webData.shareData != null) {
                            // The second argument picks the share target: 10 in this WeChat
                            // branch, 1 in the QQ branch below.
                            ShareManager manager = new ShareManager(SelfWebActivity.this, 10);
                            manager.share(webData.shareData);
                        } else {
                            // Without configured share data, one is built from the shown title,
                            // empty content and the current URL.
                            tagSelfWebData.ShareData shareData = new tagSelfWebData.ShareData();
                            shareData.title = binding.titleText.getText().toString();
                            shareData.content = "";
                            shareData.shareUri = webView.getUrl();
                            ShareManager manager = new ShareManager(SelfWebActivity.this, 10);
                            manager.share(shareData);
                        }
                    } else if (type == 5) {
                        //分享qq
                        if (webData.shareData != null) {
                            ShareManager manager = new ShareManager(SelfWebActivity.this, 1);
                            manager.share(webData.shareData);
                        } else {
                            tagSelfWebData.ShareData shareData = new tagSelfWebData.ShareData();
                            shareData.title = binding.titleText.getText().toString();
                            shareData.content = "";
                            shareData.shareUri = webView.getUrl();
                            ShareManager manager = new ShareManager(SelfWebActivity.this, 1);
                            manager.share(shareData);
                        }
                    }
                }
            });
        }
    }


    public static void start(Activity activity, String data) {
        Bundle bundle = new Bundle();
        // The raw JSON is passed unparsed under the "data" key that initData reads back.
        bundle.putString("data", data);
        ActivityNavigator.open(activity, SelfWebActivity.class, bundle);
    }

    @Override
    public void initData(Bundle bundle) {
        String json = getIntent().getStringExtra("data");
        // A parse result of null, or one without a URL, is treated as bad data.
        webData = JsonUtils.fromJson(json, tagSelfWebData.class);
        if (webData == null || TextUtils.isEmpty(webData.webUrl)) {
            // Left null, so the hooks that run after this one return at once.
            webData = null;
            showDataError();
        } else {
            // Keeps only codes 1 to 5 in their original order, drops the rest and treats a missing
            // list as empty. For example, [0, 1, 7, 3] becomes [1, 3].
            List<Integer> menuArr = new ArrayList<>();
            for (int x : webData.menuArr != null ? webData.menuArr : new ArrayList<Integer>()) {
                if (x > 0 && x < 6) {
                    menuArr.add(x);
                }
            }
            webData.menuArr = menuArr;
        }
    }

    @Override
    public void releaseResources() {
        // initViews never creates the view for rejected data, hence the check.
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    @Override
    public void onBackPressedAction() {
        // Owner 1 checks for history before stepping back; other owners go by what
        // goBackIfPossible returns. Either way, the activity closes when there is no history left.
        if (webData.webOwner == 1) {
            if (webView.canGoBack()) {
                webView.goBackIfPossible();
            } else {
                closeActivity();
            }
        } else {
            if (webView.goBackIfPossible()) {
            } else {
                closeActivity();
            }
        }
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(this);
    }

    @Override
    public void bindData() {
        if (webData == null) return;
        webView.setLoadingType(2);
        // Once the view has history, the close button appears, whether or not the load succeeded.
        webView.load(this, webData.webUrl, new PageCallback() {
            @Override
            public void onPageResult(boolean success, String msg) {
                if (webView.hasHistory()) {
                    binding.clickCloseLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTitleReceived(String title) {
                // The page's own title is shown only when the input gave none, so a configured
                // webTitle is never overwritten.
                if (TextUtils.isEmpty(webData.webTitle)) {
                    binding.titleText.setText(title);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The layout is set here through data binding, and 0 is returned in place of a layout id.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_selfweb);
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because the wrapper is only created in initViews.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No status bar color is set when webData is null.
        if (webData == null) return;
        // Game pages (type 2) get a white status bar; every other type gets the fixed color below.
        if (webData.webType == 2) {
            //游戏
            XStatusBar.setColor(this, Color.WHITE, 0);
        } else {
            XStatusBar.setColor(this, Color.parseColor("#464664"), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void initViews() {
        if (webData == null) return;
        //创建WebView
        webView = new WebViewWrapper(this);
        // With webType 1 the page sits below titleRL. Otherwise it is inserted at index 0, so the
        // layout's later children, the overlay controls, draw on top of it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (webData.webType == 1) {
            params.addRule(RelativeLayout.BELOW, R.id.titleRL);
            binding.rootLayout.addView(webView, params);
        } else {
            binding.rootLayout.addView(webView, 0, params);
        }

        binding.clickBackLayout.setOnClickListener(this::onBackClick);
        // Hidden until onPageResult finds history.
        binding.clickCloseLayout.setVisibility(View.GONE);
        binding.clickCloseLayout.setOnClickListener(this::onCloseClick);

        // Several codes show the more icon, a lone refresh code shows the refresh icon, and any
        // other lone code also shows more. An empty list hides the button.
        if (webData.menuArr != null && webData.menuArr.size() > 0) {
            if (webData.menuArr.size() > 1) {
                binding.menuImage.setBackgroundResource(R.drawable.icon_web_more);
            } else if (webData.menuArr.get(0) == 1) {
                binding.menuImage.setBackgroundResource(R.drawable.icon_web_refresh);
            } else {
                binding.menuImage.setBackgroundResource(R.drawable.icon_web_more);
            }
        } else {
            binding.clickMenuLayout.setVisibility(View.GONE);
        }
        binding.clickMenuLayout.setOnClickListener(this::onMenuClick);

        binding.clickClose2Layout.setOnClickListener(this::onCloseGameClick);

        if (webData.menuArr != null && webData.menuArr.size() > 0) {
            if (webData.menuArr.size() > 1) {
                binding.menuImage2.setBackgroundResource(R.drawable.icon_web_more);
            } else if (webData.menuArr.get(0) == 1) {
                binding.menuImage2.setBackgroundResource(R.drawable.icon_web_refresh);
            } else {
                binding.menuImage2.setBackgroundResource(R.drawable.icon_web_more);
            }
        } else {
            // INVISIBLE rather than GONE keeps this button's space in the second bar.
            binding.clickMenu2Layout.setVisibility(View.INVISIBLE);
        }
        binding.clickMenu2Layout.setOnClickListener(this::onMenu2Click);

        // Type 1 shows the first title bar with the configured title, if there is one; every other
        // type shows the second bar.
        if (webData.webType == 1) {
            if (!TextUtils.isEmpty(webData.webTitle)) {
                binding.titleText.setText(webData.webTitle);
            }
            binding.titleLayout.setVisibility(View.VISIBLE);
            binding.titleLayout2.setVisibility(View.GONE);
        } else {
            binding.titleLayout.setVisibility(View.GONE);
            binding.titleLayout2.setVisibility(View.VISIBLE);
        }

    }
}
