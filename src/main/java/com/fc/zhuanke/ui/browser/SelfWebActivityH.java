/*
 * Shows a page in a WebViewWrapper, configured by a JSON string in the "data" extra, with back and
 * close controls and an action menu. initData parses and checks the JSON and filters the menu
 * codes. onCreate, initViews and bindData all return early when webData is null, so bad input ends
 * with an error toast and finishes. webType 1 places a title bar above the page; other types lay
 * the page full-size under a second bar, and type 2 confirms before closing. webData.menuArr
 * decides both the toolbar icon and the entries of BrowserMenuDialog, and a clicked position maps
 * back into that list.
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

public class SelfWebActivityH extends ZKBaseActivity {

    /**
     * Only initViews creates it, and only for valid data, so the hooks that touch it check for
     * null.
     */
    private WebViewWrapper webView;

    /**
     * Null after initData rejects the input; when valid, menuArr contains only codes 1 to 5.
     */
    private tagSelfWebData webData;
    /**
     * Assigned inside getLayoutId.
     */
    private MenuBinding binding;


    /**
     * Reached when the input is missing or lacks a URL: shows a toast, then finishes.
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
     * Type 2 pages show a confirmation dialog that back can dismiss but a touch outside cannot,
     * and only the right button closes the activity. Other types finish immediately.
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
        // If refresh is the only action, no dialog opens and the page reloads. For example, [1]
        // reloads directly, while [3] or [1, 4] shows the dialog.
        if (webData.menuArr.size() <= 1 && webData.menuArr.get(0) == 1) {
            webView.reload(false);
        } else {
            BrowserMenuDialog.show(this, webData.menuArr, new DialogCallback() {
                @Override
                public void onItemClick(int position) {
                    // The dialog was given this same menuArr, so position maps directly to an
                    // action code in list order.
                    int type = webData.menuArr.get(position);
                    if (type == 1) {
                        //刷新
                        webView.reload(false);
                    } else if (type == 2) {
                        //复制链接
                        String url = webView.getUrl();
                        // Uses the current page URL, or webUrl when the view returns an empty one.
                        // The browser action below does the same.
                        if (AppHelper.copyToClipboard(TextUtils.isEmpty(url) ? SelfWebActivityH.this.webData.webUrl : url)) {
                            ToastHelper.getInstance().showText("复制成功", Toast.LENGTH_LONG);
                        }
                    } else if (type == 3) {
                        //浏览器打开
                        String url = webView.getUrl();
                        AppHelper.openInBrowser(TextUtils.isEmpty(url) ? SelfWebActivityH.this.webData.webUrl : url);
                    } else if (type == 4) {
                        //分享微信
                        if (webData.shareData != null) {
                            // The second argument selects the share target: 10 for this WeChat
                            // branch, 1 for the QQ branch.
                            ShareManager manager = new ShareManager(SelfWebActivityH.this, 10);
                            manager.share(webData.shareData);
                        } else {
                            // With no configured share data, a fallback is built from the visible
                            // title, empty content and the current URL.
                            tagSelfWebData.ShareData shareData = new tagSelfWebData.ShareData();
                            shareData.title = binding.titleText.getText().toString();
                            shareData.content = "";
                            shareData.shareUri = webView.getUrl();
                            ShareManager manager = new ShareManager(SelfWebActivityH.this, 10);
                            manager.share(shareData);
                        }
                    } else if (type == 5) {
                        //分享qq
                        if (webData.shareData != null) {
                            ShareManager manager = new ShareManager(SelfWebActivityH.this, 1);
                            manager.share(webData.shareData);
                        } else {
                            tagSelfWebData.ShareData shareData = new tagSelfWebData.ShareData();
                            shareData.title = binding.titleText.getText().toString();
                            shareData.content = "";
                            shareData.shareUri = webView.getUrl();
                            ShareManager manager = new ShareManager(SelfWebActivityH.this, 1);
                            manager.share(shareData);
                        }
                    }
                }
            });
        }
    }


    public static void start(Activity activity, String data) {
        Bundle bundle = new Bundle();
        // The JSON string goes under the "data" key, unparsed, for initData to read.
        bundle.putString("data", data);
        ActivityNavigator.open(activity, SelfWebActivityH.class, bundle);
    }

    @Override
    public void initData(Bundle bundle) {
        String json = getIntent().getStringExtra("data");
        // A null parse result, or one with an empty URL, counts as bad data.
        webData = JsonUtils.fromJson(json, tagSelfWebData.class);
        if (webData == null || TextUtils.isEmpty(webData.webUrl)) {
            // Left null, so the hooks that run after this one return at once.
            webData = null;
            showDataError();
        } else {
            // Keeps only codes 1 to 5 in order and treats a missing list as empty. For example,
            // [2, 9, 0, 5] becomes [2, 5].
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
        // The view is absent when initViews skipped creation for rejected data.
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    @Override
    public void onBackPressedAction() {
        // Owner 1 checks canGoBack before stepping back; other owners use the boolean from
        // goBackIfPossible. Either way, the activity closes when there is nowhere to go back to.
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
        // The close button is revealed as soon as the view has history, whatever the load result.
        webView.load(this, webData.webUrl, new PageCallback() {
            @Override
            public void onPageResult(boolean success, String msg) {
                if (webView.hasHistory()) {
                    binding.clickCloseLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTitleReceived(String title) {
                // A configured webTitle takes priority; the page's title fills in only when none
                // was given.
                if (TextUtils.isEmpty(webData.webTitle)) {
                    binding.titleText.setText(title);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Data binding sets the content view here, so 0 is returned in place of a layout id.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_selfweb);
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because the wrapper exists only after initViews.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips status bar coloring when webData is null.
        if (webData == null) return;
        // Game pages (type 2) use a white status bar; every other type uses the fixed color below.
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
        // Type 1 anchors the page below titleRL. Other types add it as child 0, so the overlay
        // controls that follow in the layout draw above it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (webData.webType == 1) {
            params.addRule(RelativeLayout.BELOW, R.id.titleRL);
            binding.rootLayout.addView(webView, params);
        } else {
            binding.rootLayout.addView(webView, 0, params);
        }

        binding.clickBackLayout.setOnClickListener(this::onBackClick);
        // Stays hidden until onPageResult sees history.
        binding.clickCloseLayout.setVisibility(View.GONE);
        binding.clickCloseLayout.setOnClickListener(this::onCloseClick);

        // More than one code shows the more icon, a lone refresh code shows the refresh icon, and
        // a lone other code shows more. With no codes, the button is removed.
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
            // INVISIBLE keeps the button's space in the second bar, unlike GONE.
            binding.clickMenu2Layout.setVisibility(View.INVISIBLE);
        }
        binding.clickMenu2Layout.setOnClickListener(this::onMenu2Click);

        // Type 1 shows the first bar and, if given, the configured title; all other types show the
        // second bar.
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
