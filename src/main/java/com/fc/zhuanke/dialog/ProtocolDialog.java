/*
 * Shows a web page inside a dialog whose width and height are computed from the screen in dp, with
 * a title and a confirm button. The button dismisses the dialog and then calls onConfirm. setData
 * must run before onBind, which loads the url into the WebViewWrapper with the given activity. The
 * title comes from setData or, when that is empty, from the loaded page. While the dialog is
 * cancelable, back moves through the page history instead of closing the dialog.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import sdk.common.core.app.DensityUtil;

public class ProtocolDialog extends BaseDialog<ProtocolDialog> {
    private DialogCallback listener;
    private TextView titleView;
    private TextView confirmView;
    private String title;
    private String url;
    private String buttonText;
    private boolean cancelable;
    private WebViewWrapper webView;
    private ZKBaseActivity activity;

    /**
     * Screen height stored in LoginState, converted from pixels to dp.
     */
    private int getMaxHeightDp() {
        return DensityUtil.px2dp(LoginState.screenHeight);
    }

    private int getScreenWidthDp() {
        return DensityUtil.px2dp(context.getResources().getDisplayMetrics().widthPixels);
    }

    public ProtocolDialog(Context context) {
        super(context);
    }

    private void onConfirmClick(View view) {
        cancel();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public View onCreateView() {
        int screenWidth = getScreenWidthDp(); // dp
        int paddingV = 60;
        float ratio = 0.72f;

        // 宽度最大750dp，高度超出上限时按高度反推宽度比例
        int width = (int) (screenWidth * ratio);
        // Caps the width at 750 dp. A 1200 dp screen would give 864, so ratio becomes 750 / 1200 =
        // 0.625 and width 750.
        if (width > 750) {
            ratio = 750f / screenWidth;
            width = 750;
        }
        // Height keeps a 1 : 0.72 aspect, so 288 dp wide becomes 400 dp tall. Above
        // getMaxHeightDp() the height is capped, the width scale is recomputed from height × 0.72,
        // and the extra vertical padding is dropped.
        int height = (int) (width / 0.72f);
        // For example, a 400 dp screen with a 350 dp limit gives height 350 and ratio (int)(350 ×
        // 0.72) / 400 = 252 / 400 = 0.63.
        if (height > getMaxHeightDp()) {
            height = getMaxHeightDp();
            ratio = (int) (height * 0.72f) * 1.0f / screenWidth;
            paddingV = 0;
        }
        setWidthScale(ratio);

        View view = View.inflate(context, R.layout.dialog_onelogin_protocol, null);
        titleView = view.findViewById(R.id.title);
        confirmView = view.findViewById(R.id.dialog_btn);
        webView = view.findViewById(R.id.viewweb);
        webView.setIsInDialog();

        RelativeLayout parent = view.findViewById(R.id.protocolParent);
        LinearLayout pageContainer = view.findViewById(R.id.protocolLL);

        // The outer container is paddingV dp taller than the page area: 60 dp normally, or none
        // when the height was capped.
        parent.getLayoutParams().height = DensityUtil.dp2px(height + paddingV);
        pageContainer.getLayoutParams().height = DensityUtil.dp2px(height);

        return view;
    }

    @Override
    public void onBind() {

        if (!TextUtils.isEmpty(buttonText)) {
            confirmView.setText(buttonText);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        confirmView.setOnClickListener((v) -> onConfirmClick(v));
        webView.setLoadingType(0);
        // onPageResult is ignored; only the page title is used, and only when no title was set.
        webView.load(activity, url, new PageCallback() {
            @Override
            public void onPageResult(boolean success, String url) {
            }

            @Override
            public void onTitleReceived(String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }

    public void setData(ZKBaseActivity activity, String title, String url, DialogCallback listener) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            // Back goes one page back only after a successful load. It never dismisses the dialog,
            // and it does nothing when the dialog is not cancelable.
            if (webView != null && webView.isLoadSuccess()) {
                webView.goBackIfPossible();
            }
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Stored because the overridden onBackPressed needs the flag.
        this.cancelable = cancelable;
    }
}
