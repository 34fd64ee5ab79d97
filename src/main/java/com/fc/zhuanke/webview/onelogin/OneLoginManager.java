/*
 * Runs a one-tap phone-number login through the OneLoginHelper SDK for a web page and reports each
 * stage to JavaScript as JSON. startLogin stores the host activity, the config with defaults
 * filled in and the JS callback, then buildThemeConfig sizes a dialog-style authorization page
 * from the screen and registers extra protocol and button views before requestToken is called. SDK
 * listener callbacks go through sendStatus, which maps each stage to a status code. Clicking a
 * protocol name opens showClauseDialog, and pressing login with the privacy box unchecked opens a
 * consent dialog. State lives in fields of the single instance and is overwritten by each
 * startLogin call.
 */
package com.fc.zhuanke.webview.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.ProtocolDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.FeatureFlags;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.OneLoginData;
import com.fc.zhuanke.utils.StatusBarUtils;
import com.fc.zhuanke.utils.UpdateManager;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import sdk.common.core.app.DensityUtil;
import app.util.LogUtils;
import app.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One shared instance holds the state of the current login. Each startLogin replaces activity,
 * config, callback and the derived sizes, and callbacks from an earlier request read whatever
 * values are current.
 */
public class OneLoginManager {
    /**
     * Height of the web view in pixels. It is added to the status bar height and compared with the
     * screen height when the dialog offset is adjusted; zero or less skips that adjustment.
     */
    private int webViewHeight;
    private ZKBaseActivity activity;
    private OneLoginData config;
    private JsCallback<String> callback;
    /**
     * Seven dp sizes scaled to the dialog height. Indexes 0 to 4 go to the theme builder (nav
     * layout, number, slogan, login button, privacy bar), 5 is the top margin of the extra
     * protocol view and 6 is the top margin of the custom button row.
     */
    private int[] dimens;
    /**
     * Text sizes in pixels, taken as fixed fractions of the screen width in buildThemeConfig.
     */
    private int smallTextSize, mediumTextSize, largeTextSize;
    /**
     * Kept in fields so dismissAll can cancel whichever dialog is still showing.
     */
    private TwoButtonDialog protocolDialog;
    private ProtocolDialog clauseDialog;
    /**
     * Authorization activity captured in onAuthActivityCreate. It hosts both dialogs and is
     * checked by isAuthActivityAlive; the weak reference means this field does not keep a finished
     * activity alive.
     */
    private WeakReference<Activity> activityRef;

    private OneLoginManager() {
    }

    /**
     * The instance is created the first time SingletonHolder is loaded, which happens on the first
     * call here.
     */
    public static OneLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 发送回调状态
     */
    private void sendStatus(int status,
                            JSONObject result,
                            final String btnId) {
        // Without a JS callback every status is dropped.
        if (callback == null)
            return;
        // JSONObject.put can throw JSONException; any failure is only printed and nothing is sent.
        try {
            JSONObject json = new JSONObject();
            // Status codes sent: 3 custom close with btnId, 2 page opened, 1 token obtained, 0
            // plain, -1 failure. For example status 3 with btnId "0" sends
            // {"status":3,"btnId":"0"}. Any other code sends an empty object.
            if (status == 3) {// 自定义按钮功能点需要 关闭 授权页, 需要回调自定义按钮值
                json.put("status", 3);
                json.put("btnId", btnId);
            } else if (status == 2) {// 拉起授权
                json.put("status", 2);
                // Status 2 is the only code sent through onProgress, and it returns before the
                // respond call at the end.
                callback.onProgress(json.toString());
                return;
            } else if (status == 1) {// 取号成功
                json.put("status", 1);
                json.put("success", result);
            } else if (status == 0) {
                json.put("status", 0);
            } else if (status == -1) {// 取号失败
                json.put("status", -1);
                json.put("fail", result);
            }
            callback.respond(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Protocols after index 0 are shown in an extra view below the SDK privacy bar; index 0 goes
     * into the SDK clause text in buildThemeConfig. An item with a name or url is kept as it is.
     * An item with neither becomes a placeholder for the current carrier's terms, keeping its
     * prefix and suffix.
     */
    private void addProtocolViews() {
        // A list of one protocol, which is what fillDefaults creates, adds no view.
        if (config.protocols != null && config.protocols.size() > 1) {
            List<OneLoginData.ProtocolItem> otherProtocols = new ArrayList<>();
            for (int i = 1; i < config.protocols.size(); i++) {
                OneLoginData.ProtocolItem item = config.protocols.get(i);
                if (!TextUtils.isEmpty(item.name) || !TextUtils.isEmpty(item.url)) {
                    otherProtocols.add(item);
                } else {
                    OneLoginData.ProtocolItem operatorItem = new OneLoginData.ProtocolItem();
                    operatorItem.prefix = item.prefix;
                    operatorItem.suffix = item.suffix;
                    // The carrier type is read from the SDK once for each blank item. Values "1",
                    // "2" and "3" select the mobile, unicom and telecom entries that fillDefaults
                    // guarantees.
                    JSONObject networkInfo = OneLoginHelper.with().getCurrentNetworkInfo(AppContext.getContext());
                    String type = networkInfo.optString("operatorType", "0");
                    LogUtils.debug("OneLogin", "currentNetworkInfo type is " + type);
                    // With any other type, including the default "0", the placeholder is dropped.
                    switch (type) {
                        case "1":
                            operatorItem.name = config.operatorCofig.mobile.name;
                            operatorItem.url = config.operatorCofig.mobile.url;
                            otherProtocols.add(operatorItem);
                            break;
                        case "2":
                            operatorItem.name = config.operatorCofig.unicom.name;
                            operatorItem.url = config.operatorCofig.unicom.url;
                            otherProtocols.add(operatorItem);
                            break;
                        case "3":
                            operatorItem.name = config.operatorCofig.telecom.name;
                            operatorItem.url = config.operatorCofig.telecom.url;
                            otherProtocols.add(operatorItem);
                            break;
                    }
                }
            }
            // The view is built only if at least one item survived the filtering above.
            if (otherProtocols.size() > 0) {
                RelativeLayout protocolLayout = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other_pro, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // dimens[5] must already be scaled, so this method runs after the sizes are
                // computed in buildThemeConfig.
                layoutParams.setMargins(0, DensityUtil.dp2px(dimens[5]), 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                protocolLayout.setLayoutParams(layoutParams);

                SpannableString ss = buildProtocolText(otherProtocols);
                TextView protocolText = protocolLayout.findViewById(R.id.login_custom_pro);
                protocolText.setText(ss);
                protocolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                // Without a movement method the ClickableSpans in the text would not receive taps.
                protocolText.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没有点击事件
                protocolText.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮

                // Registering the view with the SDK before requestToken is how it appears on the
                // authorization page for this request.
                OneLoginHelper.with()
                        .addOneLoginRegisterViewConfig(
                                "view_onlogin_custom_pro",
                                new AuthRegisterViewConfig
                                        .Builder()
                                        .setView(protocolLayout)
                                        .setRootViewId(0)
                                        .build()
                        );
            }
        }
    }

    /**
     * Adds a horizontal row of text buttons, one per entry in otherBtns. A tap reports status 3
     * with that button's btnId and closes the authorization page.
     */
    private void addOtherButtonViews() {
        if (config.otherBtns != null && config.otherBtns.size() > 0) {
            RelativeLayout buttonLayout = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtil.dp2px(dimens[6]), 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonLayout.setLayoutParams(layoutParams);

            LinearLayout buttonRow = buttonLayout.findViewById(R.id.LLRoot);
            for (int i = 0; i < config.otherBtns.size(); i++) {
                OneLoginData.CustomBtn customBtn = config.otherBtns.get(i);
                // The buttons are built from the application context and use the pixel text size
                // from buildThemeConfig.
                TextView textView = new TextView(AppContext.getContext());

                textView.setText(customBtn.text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.parseColor("#6447B5"));

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Buttons after the first are spaced 32 dp apart; the first has no start margin.
                if (i > 0) {
                    buttonParams.setMarginStart(DensityUtil.dp2px(32.0f));
                }
                buttonRow.addView(textView, buttonParams);
                // Each lambda captures the customBtn of its own loop pass, so each button reports
                // its own btnId.
                textView.setOnClickListener(v -> {
                    onCustomBtnClick(customBtn, v);
                });
            }
            OneLoginHelper.with()
                    .addOneLoginRegisterViewConfig(
                            "view_onlogin_other",
                            new AuthRegisterViewConfig
                                    .Builder()
                                    .setView(buttonLayout)
                                    .setRootViewId(0)
                                    .build()
                    );
        }
    }

    /**
     * Fills missing fields in place, or builds a new object when info is null. Afterwards
     * protocols has at least one item and each of the three carrier entries has a name and url.
     * buildThemeConfig depends on this when it reads protocols.get(0), and both carrier lookups
     * depend on it when they read the carrier entries.
     */
    private OneLoginData fillDefaults(OneLoginData info) {
        if (info == null) {
            info = new OneLoginData();
        }
        if (TextUtils.isEmpty(info.title)) {
            info.title = "一键登录";
        }
        if (TextUtils.isEmpty(info.loginBtnText)) {
            info.loginBtnText = "本机号码一键登录";
        }
        if (TextUtils.isEmpty(info.extraTip)) {
            info.extraTip = "《示例应用》为星河示例集团旗下产品，登录前请先同意\n";
        }
        // The default protocol has an empty name and url. Its prefix and suffix still appear in
        // the SDK clause text, but it adds no named entry to the consent dialog.
        if (info.protocols == null || info.protocols.size() < 1) {
            OneLoginData.ProtocolItem item = new OneLoginData.ProtocolItem();
            item.prefix = "已阅读并同意";
            item.name = "";
            item.url = "";
            item.suffix = "，未注册手机号登录后自动创建新账号";
            info.protocols = new ArrayList<>();
            info.protocols.add(item);
        }
        if (info.operatorCofig == null) {
            info.operatorCofig = new OneLoginData.OperatorCofig();
        }
        if (info.operatorCofig.mobile == null) {
            info.operatorCofig.mobile = new OneLoginData.OperatorCofigItem();
        }
        if (TextUtils.isEmpty(info.operatorCofig.mobile.name)) {
            info.operatorCofig.mobile.name = "中国移动认证服务条款";
        }
        if (TextUtils.isEmpty(info.operatorCofig.mobile.url)) {
            info.operatorCofig.mobile.url = "https://wap.cmpassport.com/resources/html/contract.html";
        }

        if (info.operatorCofig.unicom == null) {
            info.operatorCofig.unicom = new OneLoginData.OperatorCofigItem();
        }
        if (TextUtils.isEmpty(info.operatorCofig.unicom.name)) {
            info.operatorCofig.unicom.name = "联通统一认证服务条款";
        }
        if (TextUtils.isEmpty(info.operatorCofig.unicom.url)) {
            info.operatorCofig.unicom.url = "https://msv6.wosms.cn/html/oauth/protocol2.html";
        }

        if (info.operatorCofig.telecom == null) {
            info.operatorCofig.telecom = new OneLoginData.OperatorCofigItem();
        }
        if (TextUtils.isEmpty(info.operatorCofig.telecom.name)) {
            info.operatorCofig.telecom.name = "天翼账号服务与隐私协议";
        }
        if (TextUtils.isEmpty(info.operatorCofig.telecom.url)) {
            info.operatorCofig.telecom.url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }
        return info;
    }

    /**
     * Builds the theme for a dialog-style authorization page. It computes the dialog size and the
     * dp dimensions, registers the extra views, and attaches a listener that asks for consent when
     * the privacy box is unchecked.
     */
    private OneLoginThemeConfig buildThemeConfig() {
        // The screen size is measured only while LoginState.screenWidth is 0, so later logins reuse
        // the first width and height stored in LoginState.screenWidth and LoginState.screenHeight.
        if (LoginState.screenWidth == 0) {
            LoginState.screenWidth = ScreenUtils.getScreenSize(activity)[0];
            LoginState.screenHeight = ScreenUtils.getScreenSize(activity)[1];
        }
        int screenWidth = LoginState.screenWidth;
        int screenHeight = LoginState.screenHeight;
        LogUtils.debug("OneLogin", "display width:" + screenWidth + " height:" + screenHeight);
        // The width is 72% of the screen, converted to dp and capped at 750. For example, a 259 dp
        // width gives a height of (int)(259 / 0.73) = 354 dp.
        int dialogWidth = DensityUtil.px2dp(screenWidth * 0.72f);
        if (dialogWidth > 750) dialogWidth = 750;
        int dialogHeight = (int) (dialogWidth / 0.73f);//宽高比

        //px2dp
        int screenHeightDp = DensityUtil.px2dp(screenHeight);
        // The navigation bar height is read through the activity field, so startLogin must have
        // set that field first.
        int naviBarHeight = getNavigationBarHeight();//导航栏/虚拟按键 高度
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        int dialogYOffset = -26;// 弹框纵向偏移 dp
        // 屏幕可用高度 dp, 去除导航栏与状态栏
        int availableHeight = screenHeightDp - DensityUtil.px2dp(naviBarHeight + statusBarHeight);
        // A dialog taller than the usable height is shrunk to fit that height, with width = height
        // × 0.73. Setting the offset to 0 here also turns off the cutout adjustment further down.
        if (dialogHeight > availableHeight) {
            dialogWidth = (int) (availableHeight * 0.73f);
            dialogYOffset = 0;
            dialogHeight = availableHeight;
        }

        // Base dimensions are laid out for a 370 dp dialog and scaled by dialogHeight / 370, with
        // each value truncated. At 354 dp the rate is about 0.957, giving 82, 22, 58, 93, 151, 168
        // and 229.
        dimens = new int[]{86, 24, 61, 98, 158, 176, 240};
        if (dialogHeight != 370) {
            //按照高度变化处理UI尺寸
            float rate = dialogHeight / (float) 370;
            for (int dimen = 0; dimen < dimens.length; dimen++) {
                dimens[dimen] = (int) (dimens[dimen] * rate);
            }
        }
        // These sizes are in pixels. On a 1080 px wide screen they come to 34, 46 and 74.
        smallTextSize = (int) (screenWidth * 0.032f);
        mediumTextSize = (int) (screenWidth * 0.042666666f);
        largeTextSize = (int) (screenWidth * 0.06933333f);

        // 登录按钮宽高按弹框尺寸等比计算
        int logBtnWidth = (int) (dialogWidth * 0.7777778f);
        int logBtnHeight = (int) (dialogHeight * 0.11891892f);
        // These two calls read dimens[5], dimens[6] and smallTextSize, so they must stay after the
        // sizes are computed.
        addProtocolViews();
        addOtherButtonViews();
        // The SDK clause text takes four strings: prefix, name, url and suffix of the first
        // protocol. Null or empty values become "".
        List<String> strings = new ArrayList<>();
        OneLoginData.ProtocolItem protocolItem = config.protocols.get(0);
        strings.add(TextUtils.isEmpty(protocolItem.prefix) ? "" : protocolItem.prefix);
        strings.add(TextUtils.isEmpty(protocolItem.name) ? "" : protocolItem.name);
        strings.add(TextUtils.isEmpty(protocolItem.url) ? "" : protocolItem.url);
        strings.add(TextUtils.isEmpty(protocolItem.suffix) ? "" : protocolItem.suffix);
        /*
         * 对于异形屏的处理
         * 按状态栏与导航栏高度调整弹框纵向偏移
         * */
        if (dialogYOffset != 0 && webViewHeight > 0) {
            float yOffset = 30f / (370f / dialogHeight);
            int contentHeight = statusBarHeight + webViewHeight;
            // When the status bar plus the web view comes to within 10 px of the screen height or
            // more, the status bar height alone in dp is used. Otherwise both branches use the
            // signed difference between the status bar and the navigation bar.
            if (contentHeight - 10 < screenHeight) {
                contentHeight = contentHeight + 10;
                if (screenHeight < contentHeight) {
                    dialogYOffset = DensityUtil.px2dp(statusBarHeight);
                } else {
                    if (statusBarHeight > naviBarHeight) {//状态栏> 导航栏
                        dialogYOffset = DensityUtil.px2dp(statusBarHeight - naviBarHeight);
                    } else {//导航栏> 状态栏
                        dialogYOffset = -DensityUtil.px2dp(naviBarHeight - statusBarHeight);
                    }
                }
            } else {
                if (statusBarHeight > naviBarHeight) {
                    dialogYOffset = DensityUtil.px2dp(statusBarHeight - naviBarHeight);
                } else {
                    dialogYOffset = -DensityUtil.px2dp(naviBarHeight - statusBarHeight);
                }
            }
            dialogYOffset = (int) (dialogYOffset / 2f - yOffset);
        }
        return new OneLoginThemeConfig.Builder()
                .setDialogTheme(true, dialogWidth, dialogHeight, 0, dialogYOffset, false, true)// 页面弹框区域设置
                .setBlockReturnEvent(true, true)//设置 屏蔽关闭事件
                .setNavigationBar(Color.BLACK, UserInterfaceStyle.UNSPECIFIED, false)//设置页面导航栏样式
                .setAuthNavLayout(Color.WHITE, dimens[0], true, false)
                .setAuthNavTextView("", Color.BLACK, 18, false, "服务条款", Color.BLACK, Gravity.CENTER)// 导航栏标题
                .setAuthNavReturnImgView("icon_onelogin_close", 20, 20, true, dialogWidth - 32, 12)// 导航栏返回按键设置
                .setLogoImgView("", 0, 0, true, 0, 0, 0)// logo
                .setNumberView(R.color.gray_333333, 27, dimens[1], 0, 0) // 号码校验栏设置
                .setNumberViewTypeface(Typeface.DEFAULT_BOLD)
                .setSloganView(R.color.gray_999999, 13, dimens[2], 0, 0) // 品牌 slogan设置
                .setLogBtnLayout("onelogin_login_btn_bg", "onelogin_login_btn_bg", logBtnWidth, logBtnHeight, dimens[3], 0, 0)// 登录按钮样式
                .setLogBtnTextView(config.loginBtnText, Color.WHITE, 16) // 登录按钮文字
                .setSwitchView("", 0, 0, false, 0, 0, 0)// 切换其他登录方式
                .setPrivacyLayout(Color.WHITE, dimens[4], 0, 0, false, 1) // 一键登录界面 协议栏样式
                .setPrivacyCheckBox("icon_onelogin_uncheck", "icon_onelogin_checked", false, 12, 12, -2, 2) // 协议栏复选框样式
                .setPrivacyUnCheckedToastText(false, "请先同意隐私协议")
                .setPrivacyClauseView(R.color.gray_999999, R.color.purple_6447b5, 13)
                .setPrivacyClauseTextStrings(strings.toArray(new String[0]))// 协议栏文字
                .setPrivacyAddFrenchQuotes(true)
                .setOneLoginAuthListener(new OneLoginAuthListener() {
                    @Override
                    public void onOLAuthListener(Context context, OneLoginAuthCallback authCallback) {
                        // The SDK calls this listener with a callback that receives the user's
                        // choice. A dialog is shown only while the privacy box is unchecked.
                        if (!OneLoginHelper.with().isPrivacyChecked()) {
                            // The dialog lists every protocol that has a name, including index 0,
                            // followed by the terms for the current carrier when the type is 1, 2
                            // or 3.
                            List<OneLoginData.ProtocolItem> itemList = new ArrayList<>();
                            for (int i = 0; i < config.protocols.size(); i++) {
                                if (!TextUtils.isEmpty(config.protocols.get(i).name)) {
                                    itemList.add(config.protocols.get(i));
                                }
                            }

                            JSONObject networkInfo = OneLoginHelper.with().getCurrentNetworkInfo(AppContext.getContext());
                            String type = networkInfo.optString("operatorType", "0");

                            OneLoginData.ProtocolItem operatorItem = new OneLoginData.ProtocolItem();
                            switch (type) {
                                case "1":
                                    operatorItem.name = config.operatorCofig.mobile.name;
                                    operatorItem.url = config.operatorCofig.mobile.url;
                                    itemList.add(operatorItem);
                                    break;
                                case "2":
                                    operatorItem.name = config.operatorCofig.unicom.name;
                                    operatorItem.url = config.operatorCofig.unicom.url;
                                    itemList.add(operatorItem);
                                    break;
                                case "3":
                                    operatorItem.name = config.operatorCofig.telecom.name;
                                    operatorItem.url = config.operatorCofig.telecom.url;
                                    itemList.add(operatorItem);
                                    break;
                            }

                            // The dialog is hosted on the authorization activity captured in
                            // onAuthActivityCreate, not on the web page activity.
                            protocolDialog = new TwoButtonDialog(activityRef.get());
                            protocolDialog.setMode(2);
                            protocolDialog.setTitle("");
                            protocolDialog.enableLinkify();
                            protocolDialog.setMessage(buildPrivacyDialogText(itemList));
                            protocolDialog.setMessageAlignment("left");
                            protocolDialog.setCancelable(false);
                            protocolDialog.setRightButtonText("同意并登录");
                            protocolDialog.enableBoldButtons();
                            protocolDialog.setRightTextColor(AppContext.getContext().getResources().getColor(R.color.purple_6447b5));
                            protocolDialog.setLeftButtonText("不同意");
                            protocolDialog.setCanceledOnTouchOutside(false);
                            protocolDialog.setListener(new DialogCallback() {
                                @Override
                                public void onLeftClick() {
                                    // Each button cancels the dialog and then passes the choice to
                                    // the SDK: false for the left button, true for the right.
                                    protocolDialog.cancel();
                                    authCallback.onOLAuthCallback(false);
                                }

                                @Override
                                public void onRightClick() {
                                    protocolDialog.cancel();
                                    authCallback.onOLAuthCallback(true);
                                }
                            });
                            protocolDialog.show();
                        }
                    }
                })
                .build();
    }

    /**
     * Joins prefix, 《name》 and suffix for each item into one string. It then marks each named part
     * in purple and makes it clickable, opening the clause dialog. For example, items ("see", "A",
     * "") and ("and ", "B", ".") give "see《A》and 《B》.".
     */
    private SpannableString buildProtocolText(List<OneLoginData.ProtocolItem> items) {
        StringBuilder sb = new StringBuilder("");
        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.prefix)) {
                sb.append(item.prefix);
            }
            if (!TextUtils.isEmpty(item.name)) {
                sb.append("《" + item.name + "》");
            }
            if (!TextUtils.isEmpty(item.suffix)) {
                sb.append(item.suffix);
            }
        }
        SpannableString ss = new SpannableString(sb.toString());
        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.name)) {
                // Overriding updateDrawState without calling super removes the default link color
                // and underline, so the color comes only from the ForegroundColorSpan.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Clearing the highlight on each click keeps the tapped text from staying
                        // shaded.
                        if (widget instanceof TextView) {
                            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                        }
                        showClauseDialog(item.name, item.url);
                    }
                };
                String target = "《" + item.name + "》";
                // The span position is found by searching the built text for the bracketed name.
                // Spans are exclusive at both ends, so text typed next to them is not styled.
                int startIndex = sb.indexOf(target);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6447b5")), startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan, startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Starts with extraTip, then numbers each named item. For example, items A and B give extraTip
     * + "1、《A》\n2、《B》". The spans are placed the same way as in buildProtocolText.
     */
    private SpannableString buildPrivacyDialogText(List<OneLoginData.ProtocolItem> items) {
        StringBuilder sb = new StringBuilder(config.extraTip);
        int index = 0;
        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.name)) {
                index++;
                sb.append(index + "、");
                sb.append("《" + item.name + "》");
                // The newline is added only while the running number is below the list size, so no
                // newline follows the last entry when every item has a name.
                if (index < items.size()) {
                    sb.append("\n");
                }
            }
        }
        SpannableString ss = new SpannableString(sb.toString());
        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.name)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (widget instanceof TextView) {
                            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                        }
                        showClauseDialog(item.name, item.url);
                    }
                };
                String target = "《" + item.name + "》";
                int startIndex = sb.indexOf(target);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#6447B5")), startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan, startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Holds the single instance, created when this class is first loaded.
     */
    private static final class SingletonHolder {
        private static final OneLoginManager INSTANCE = new OneLoginManager();
    }

    /**
     * A new dialog is built on every click and replaces the field, so dismissAll can reach only
     * the latest one. It is hosted on the authorization activity, while setData receives the web
     * page activity. The back key closes it, but touching outside does not.
     */
    private void showClauseDialog(String name, String url) {
        clauseDialog = new ProtocolDialog(activityRef.get());
        clauseDialog.setData(activity, name, url, new DialogCallback() {
            @Override
            public void onConfirm() {
            }
        });
        clauseDialog.setCanceledOnTouchOutside(false);
        clauseDialog.setCancelable(true);
        clauseDialog.show();
    }

    /**
     * Sends the button's id before closing the page, so JavaScript learns which button ended the
     * login.
     */
    private void onCustomBtnClick(OneLoginData.CustomBtn customBtn, View view) {
        sendStatus(3, null, customBtn.btnId);
        OneLoginHelper.with().dismissAuthActivity();
    }

    /**
     * The fields must be set before buildThemeConfig runs, since it reads activity, config and
     * webViewHeight. The pre-fetch result is only logged and does not stop the request.
     */
    public void startLogin(int webViewHeight, ZKBaseActivity activity, OneLoginData info, JsCallback<String> callback) {
        this.webViewHeight = webViewHeight;
        this.activity = activity;
        this.config = fillDefaults(info);
        this.callback = callback;
        final boolean preGetTokenResultValidate = OneLoginHelper.with().isPreGetTokenResultValidate();
        if (!preGetTokenResultValidate) {
            LogUtils.debug("OneLogin", "预取号失败");
        } else {
            LogUtils.debug("OneLogin", "预取号成功");
        }
        LogUtils.debug("OneLogin", "调用 requestToken()");
        // buildThemeConfig runs before requestToken is called, so the extra views are registered
        // before the SDK builds the page.
        OneLoginHelper.with().requestToken(buildThemeConfig(), new AbstractOneLoginListener() {
            @Override
            public void onAuthActivityCreate(Activity activity) {
                LogUtils.debug("OneLogin", "当前弹起授权页面:" + activity.getClass().getSimpleName());
                // Stored for the dialogs and for isAuthActivityAlive.
                activityRef = new WeakReference<>(activity);
                // If the update dialog is showing, the page is closed at once and status 3 with
                // btnId "0" is sent, the same report dismissAll sends. Otherwise JavaScript is
                // told the page opened.
                if (UpdateManager.getInstance().isDialogShowing()) {
                    sendStatus(3, null, "0");
                    OneLoginHelper.with().dismissAuthActivity();
                } else {
                    sendStatus(2, null, "");
                }
            }

            @Override
            public void onAuthActivityViewInit(TextView header,
                                               TextView title,
                                               TextView slogan,
                                               TextView privacyTip,
                                               TextView switchBtn,
                                               TextView loginBtn,
                                               CheckBox checkBox,
                                               RelativeLayout headerParent,
                                               RelativeLayout titleParent,
                                               RelativeLayout btnParent,
                                               RelativeLayout sloganParent,
                                               LinearLayout authBtnParent,
                                               RelativeLayout contentParent,
                                               RelativeLayout privacyParent,
                                               ImageView headerIcon,
                                               ImageView authButtonIcon,
                                               LoadingImageView authLoadingIv,
                                               GTGifView gtGifView,
                                               GTContainerWithLifecycle gtContainer,
                                               GTVideoView gtVideoView,
                                               ImageView widgetLayout,
                                               FrameLayout bodyLayout) {
                // The image view gets the login background stretched to its bounds, and its own
                // background is cleared.
                widgetLayout.setImageResource(R.drawable.onelogin_bg);
                widgetLayout.setScaleType(ImageView.ScaleType.FIT_XY);
                widgetLayout.setBackground(null);

                // The pixel text sizes from buildThemeConfig replace the SDK defaults.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                switchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                privacyTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
            }

            @Override
            public void onLoginButtonClick() {
                LogUtils.debug("OneLogin", "当前点击了登录按钮");
            }

            @Override
            public void onPrivacyClick(String name, String url) {
                LogUtils.debug("OneLogin", "当前点击了隐私条款名为：" + name + "---地址为:" + url);
                // The SDK's own privacy link taps use the same clause dialog as the custom spans.
                showClauseDialog(name, url);
            }

            @Override
            public void onResult(JSONObject resultJson) {
                LogUtils.debug("OneLogin", "取号结果为：" + resultJson.optInt("status"));
                try {
                    // A result with no status or no errorCode throws. The exception is only
                    // printed, no status is sent, and the page is still dismissed below.
                    int status = resultJson.getInt("status");
                    if (status == 200) {
                        // Status 200 forwards the whole SDK result as the success payload.
                        sendStatus(1, resultJson, "");
                    } else {
                        String errorCode = resultJson.getString("errorCode");
                        // 用户点击返回键时不关闭授权页面
                        if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                            LogUtils.debug("OneLogin", "用户点击返回键关闭了授权页面,设置了拦截，不关闭界面");
                            // This return also skips dismissAuthActivity and sends no status, so
                            // the page stays open for the user.
                            return;
                        }
                        sendStatus(-1, resultJson, "");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Reached after success, after a reported failure, or after an exception.
                OneLoginHelper.with().dismissAuthActivity();
            }
        });
    }

    /**
     * Sets LoginState.loginWaitingForUpdate to 1 and reports status 3 with btnId "0" before
     * closing anything. Each dialog is cancelled only if it is still showing, so a null or closed
     * dialog is skipped, and then the authorization page is dismissed.
     */
    public void dismissAll() {
        LoginState.loginWaitingForUpdate = 1;
        sendStatus(3, null, "0");
        if (clauseDialog != null && clauseDialog.isShowing()) {
            clauseDialog.cancel();
        }
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.cancel();
        }
        OneLoginHelper.with().dismissAuthActivity();
    }

    /**
     * Compares the full display size with the size available to the app. Any shortfall in width or
     * height counts as a navigation bar; for example, a real height of 2400 against 2280 returns
     * true. It reads the activity field, so startLogin must have set it.
     */
    public boolean hasNavigationBar() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Looks up the system navigation_bar_height dimen by name and returns it in pixels. The result
     * is 0 when the resource is missing or no bar is detected.
     */
    public int getNavigationBarHeight() {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasNavigationBar()) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Sets up the SDK with logging on, the sign key from FeatureFlags and both request timeouts
     * set to 8000, then registers with no listener.
     */
    public void init(Context context) {
        OneLoginHelper
                .with()
                .setLogEnable(true)
                .init(context, FeatureFlags.getSignKey())
                // 设置请求超时
                .setRequestTimeout(8000, 8000)
                .register(null);
    }

    /**
     * Returns false before any authorization page has been created, after the activity has been
     * collected, or while it is finishing.
     */
    public boolean isAuthActivityAlive() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        }
        return false;
    }
}
