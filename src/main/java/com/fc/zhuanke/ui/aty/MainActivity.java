/*
 * Ties together the splash, privacy consent, login and the web page. bindData either logs in at
 * once or waits for the consent dialog. A successful login loads the home URL held in LoginState,
 * and the page's load result hides the splash and delivers any stored widget data. Widget data can
 * arrive at launch or through onNewIntent, and it waits in pendingWidgetData until the page has
 * finished loading. Lifecycle calls and dispatcher messages are forwarded to the WebViewWrapper,
 * and releaseResources undoes the registration and the view.
 */
package com.fc.zhuanke.ui.aty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.binding.PrivacyDialogBinding;
import com.fc.zhuanke.binding.WelcomeBinding;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppListUploader;
import com.fc.zhuanke.utils.LoginManager;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.util.SpHelper;

/**
 * The home screen: the splash over the H5 home page. It logs in, loads the page the login names
 * and passes the app's events (resume, back, widget taps, messages) on to the page.
 */
public class MainActivity extends ZKBaseActivity implements MessageListener {
    /**
     * Preference key that records acceptance of the terms. Once it is stored as true, bindData
     * skips the dialog on later starts.
     */
    private static final String PRIVACY_AGREED = "privacyAgreed";

    private WelcomeBinding binding;
    private WebViewWrapper webView;
    // a widget tap that arrived before the page had loaded
    private String pendingWidgetData;

    @Override
    public int getLayoutId() {
        // The binding inflates and sets the layout itself, so returning 0 tells
        // BaseActivity.onCreate not to call setContentView a second time.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        return 0;
    }

    @Override
    public void initViews() {
        // under the splash, which covers it until the page has loaded
        webView = new WebViewWrapper(this);
        // Index 0 places the WebView first among rootLayout's children, which is what keeps it
        // beneath the splash.
        binding.rootLayout.addView(webView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.welcomeView.applyBackground();
        binding.welcomeView.show();
        // Registered here and removed in releaseResources, so onMessage can arrive at any time
        // between initViews and destroy.
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void bindData() {
        // Read before login starts so that a widget tap that launched the app is kept until the
        // page is ready. It may be null.
        pendingWidgetData = getIntent().getStringExtra("widgetData");
        // The default is false, so the first start always shows the consent dialog before any
        // login request.
        if (SpHelper.getDefault().getBoolean(PRIVACY_AGREED, false)) {
            login();
        } else {
            showPrivacyDialog();
        }
    }

    private void login() {
        // onStart and onFinish drive the splash loading animation. Only onSuccess moves on to the
        // page, so this code removes the splash only after a login has succeeded.
        new LoginManager(this).login(new LoginManager.LoginCallback() {
            @Override
            public void onStart() {
                binding.welcomeView.startLoading();
            }

            @Override
            public void onSuccess() {
                loadHomePage();
                // an optional update of the reply (a forced one never gets here): UpdateManager's source 2
                if (LoginState.getLoginInfo().updateInfo != null) {
                    checkUpdate(LoginState.getLoginInfo().updateInfo, 2);
                }
                new AppListUploader().scheduleUpload(5000);
            }

            @Override
            public void onFinish() {
                binding.welcomeView.stopLoading();
            }
        });
    }

    private void loadHomePage() {
        webView.load(this, LoginState.getLoginInfo().mainUrl, new PageCallback() {
            @Override
            public void onPageResult(boolean success, String url) {
                // success is ignored: the splash is hidden after a failed load as well. The widget
                // data is still sent only if isLoadFinished holds.
                binding.welcomeView.hide();
                sendWidgetData();
            }

            @Override
            public void onTitleReceived(String title) {
            }
        });
    }

    private void sendWidgetData() {
        // Both a stored value and a finished page are required; otherwise the data waits for the
        // next call from onPageResult or onNewIntent. Clearing it afterwards stops one tap from
        // reaching the page twice.
        if (!TextUtils.isEmpty(pendingWidgetData) && webView.isLoadFinished()) {
            webView.callJavaScript("wapWidgetData", pendingWidgetData);
            pendingWidgetData = null;
        }
    }

    /** First start: the user agrees to the terms before anything is sent; the links open them. */
    private void showPrivacyDialog() {
        Dialog dialog = new Dialog(this);
        PrivacyDialogBinding privacy = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_protocol_new, null, false);
        dialog.setContentView(privacy.getRoot());
        // Not cancelable, so back cannot skip the choice; the dialog closes only through its two
        // buttons.
        dialog.setCancelable(false);
        privacy.title.setText("用户协议与隐私政策");
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用本应用！请阅读并同意");
        appendLink(text, "《用户协议》", "agreement.html");
        text.append("和");
        appendLink(text, "《隐私政策》", "privacy.html");
        text.append("，我们会按其中的约定使用和保护您的信息。");
        privacy.protocol.setText(text);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        privacy.protocol.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.agreeTV.setOnClickListener(v -> {
            // The flag is saved before login begins, so the dialog stays skipped next time even if
            // the login does not finish.
            SpHelper.getDefault().putBoolean(PRIVACY_AGREED, true);
            dialog.dismiss();
            login();
        });
        privacy.notAgreeTV.setOnClickListener(v -> {
            dialog.dismiss();
            exitApp();
        });
        dialog.show();
    }

    private void appendLink(SpannableStringBuilder text, String name, String page) {
        // start is taken before the append so the span covers exactly the bracketed name. For
        // example, the 14-character lead text followed by the 6-character 《用户协议》 gives a span from
        // 14 to 20.
        int start = text.length();
        text.append(name);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle extras = new Bundle();
                extras.putString("url", LoginState.apiBaseUrl + page);
                // substring drops the first and last characters, the title brackets, so 《隐私政策》
                // opens with the title 隐私政策.
                extras.putString("title", name.substring(1, name.length() - 1));
                ActivityNavigator.open(MainActivity.this, WebProtocolActivity.class, extras);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch. Widget data is taken only when
        // the extra is present, so other intents leave a pending value untouched.
        setIntent(intent);
        if (intent.hasExtra("widgetData")) {
            pendingWidgetData = intent.getStringExtra("widgetData");
            sendWidgetData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressedAction() {
        // a showing usage guide takes the back press; a loaded page decides itself
        if (webView.dismissUsageGuide()) {
            return;
        }
        // While the page is still loading, back closes the screen instead of being handed to the
        // page.
        if (webView.isLoadFinished()) {
            webView.onBackPressed();
        } else {
            closeActivity();
        }
    }

    @Override
    public void onMessage(int msg, int arg0, int arg1, Object obj) {
        switch (msg) {
            case 35:
                // restart: log in again and reload the home page
                binding.welcomeView.show();
                login();
                break;
            case 50:
                // the page logged a user in: their app list goes up
                new AppListUploader().scheduleUpload(1000);
                break;
            case 20:
                webView.callJavaScript("wapUpdateCancel", "{}");
                break;
            case 60:
                // For message 60, arg0 selects the widget event and other values do nothing. With
                // 21, obj goes through String.valueOf, so a null obj reaches the page as the text
                // null.
                if (arg0 == 20) {
                    webView.callJavaScript("wapWidgetPinned", "{\"result\":1}");
                } else if (arg0 == 21) {
                    webView.callJavaScript("wapWidgetReward", String.valueOf(obj));
                }
                break;
            case 11111:
                webView.callJavaScript("wapAppForeground", "{}");
                break;
            case 22222:
                webView.callJavaScript("wapAppBackground", "{}");
                break;
        }
    }

    @Override
    public void releaseResources() {
        // The listener is removed before the WebView is destroyed, so a later message cannot reach
        // the destroyed view through onMessage.
        MessageDispatcher.getInstance().removeListener(this);
        webView.destroyWebView();
    }
}
