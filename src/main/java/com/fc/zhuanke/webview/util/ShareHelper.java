/*
 * Shares content from a web page to QQ, Qzone, a WeChat chat or the WeChat timeline. Types 1 and 2
 * go through the Tencent SDK, while types 3, 4, 10 and 11 launch the target app's screen with an
 * ACTION_SEND intent. startShare parses the request into shareData and checks that the target app
 * is installed. It then either passes a remote image URL to the SDK or first makes a local image
 * file, from a download or a base64 string, and dispatches through shareByType. Results reach the
 * JS callback as JSON with the type and a result of 1 success, 0 failure, 2 cancel or -1 not
 * installed. SDK shares report through ShareListener once the host forwards onActivityResult, and
 * intent shares are judged in onReturnFromShare by how long the user was away.
 */
package com.fc.zhuanke.webview.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import sdk.common.core.util.BitmapUtils;
import app.util.JsonUtils;
import app.util.LogUtils;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagShareData;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import sdk.common.core.app.AppUtils;
import sdk.common.core.app.CipherUtils;
import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.network.HttpClient2;
import d.a.a.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 分享
public class ShareHelper {

    /**
     * Starts the share intents and provides the context and package name used for FileProvider
     * authorities.
     */
    private final ZKBaseActivity activity;
    /**
     * Replaced on each SDK share; onActivityResult forwards results only while it is non-null.
     */
    private ShareListener listener;
    /**
     * Time in milliseconds when an intent-based share was launched; 0 means no such share is
     * waiting for a result.
     */
    private long lastShareTime;
    /**
     * Set when a share launch begins; cleared by startShare and by consumePendingFlag.
     */
    private boolean shareStarted;
    /**
     * Loaded from config on first need, with its "tencent" prefix removed.
     */
    private String appId;
    /**
     * Created on the first SDK share and reused after that.
     */
    private Tencent tencent;
    private tagShareData shareData;
    /**
     * Minimum time away, in seconds, before an intent share counts as done; zero or less is
     * treated as 3.
     */
    private int waitSeconds;
    /**
     * Replaced by each startShare call and receives every result that sendShareResult sends.
     */
    private JsCallback<String> callback;

    public ShareHelper(ZKBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * QQ, Qzone, 微信好友, 朋友圈的分享缓存图片路径
     */
    private String buildShareFilePath(String url, Bitmap.CompressFormat format) {
        // The name holds an MD5 of the source, so the same image for the same target reuses one
        // path; types 1 and 3 share the "share_qq_" prefix and types 2 and 4 share "share_qzone_".
        // For base64 input, the hash covers the whole data string.
        String fileName = "";
        switch (shareData.type) {
            case sharetypeQQ:
            case 3:
                fileName = "share_qq_" + CipherUtils.md5(url);
                break;
            case sharetypeQzone:
            case 4:
                fileName = "share_qzone_" + CipherUtils.md5(url);
                break;
            case sharetypeFriend:
                fileName = "share_friend_" + CipherUtils.md5(url);
                break;
            case sharetypeTimeline:
                fileName = "share_timeline_" + CipherUtils.md5(url);
                break;
        }
        // The extension follows the format the image is saved in, so the file name and encoding
        // agree.
        if (format == Bitmap.CompressFormat.PNG) {
            fileName = fileName + ".png";
        } else {
            fileName = fileName + ".jpg";
        }
        LogUtils.debug("tag", "fileName==" + fileName);
        // The file is placed in ImageCache's cache directory.
        return ImageCache.getCacheDir() + "/" + fileName;
    }

    private Bitmap.CompressFormat getCompressFormat(String url) {
        if (url.contains("png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * The QQ and Qzone SDK calls accept an http image URL directly, so only a non-http image needs
     * a local file there; every other type always needs one, and a missing shareData gives false.
     */
    private boolean needsLocalImage() {
        if (shareData != null) {
            if (shareData.type == sharetypeQQ || shareData.type == sharetypeQzone) {
                return !shareData.shareImg.startsWith("http");
            }

            return true;
        }

        return false;
    }

    /**
     * The result code is not used; every failure here is reported to the page as 0.
     */
    private void onImageLoadFailed(int result) {
        sendShareResult(0);
    }

    /**
     * Turns Tencent SDK callbacks into page results: success 1, error 0, cancel 2.
     */
    private class ShareListener implements IUiListener {

        public int shareType;

        ShareListener(int type) {
            shareType = type;
        }

        @Override
        public void onCancel() {
            sendShareResult(2);
        }

        @Override
        public void onComplete(Object object) {
            // A null response sends nothing, so the page gets no result for this share.
            if (null == object) {
                return;
            }
            JSONObject response = (JSONObject) object;
            // A "ret" of 0 counts as success; the result is sent first and the stats report
            // follows.
            if (response.optInt("ret") == 0) {
                sendShareResult(1);
                reportShareStats();
            } else {
                sendShareResult(0);
            }
        }

        @Override
        public void onWarning(int param) {
        }

        @Override
        public void onError(UiError error) {
            sendShareResult(0);
        }
    }

    /**
     * 根据不同的分享方式来分享本地图片
     */
    private void shareByType(String imagePath) {
        // Types 1 and 2 swap shareImg for the local path and call the SDK in local-image mode; the
        // other types hand the path to an intent-based share.
        switch (shareData.type) {
            case sharetypeQQ:
                shareData.shareImg = imagePath;
                shareToQQ(true);
                break;
            case sharetypeQzone:
                shareData.shareImg = imagePath;
                shareToQzone(true);
                break;
            case sharetypeFriend:
                shareImageToWeChatSession(imagePath);
                break;
            case sharetypeTimeline:
                shareToWeChatTimeline(imagePath, shareData.content);
                break;
            case 3:
                shareImageToQQ(imagePath);
                break;
            case 4:
                shareToQzoneMood(imagePath, shareData.content);
                break;
        }
    }

    /**
     * 准备本地图片, 并分享
     */
    private void prepareImageAndShare(final String url) {
        // The http branch finishes later, in the image loader's callbacks; the base64 branch runs
        // straight through.
        if (url.startsWith("http")) {
            // 先把网络图片下载成本地图片，并缓存。
            final String filePath = buildShareFilePath(url, getCompressFormat(url));
            // No view is passed, because only the decoded bitmap is needed.
            ImageCache.loadImage(url, null, new ImageLoadCallback() {
                @Override
                public void onLoadComplete(String uri, View view, Bitmap bitmap) {
                    // The bitmap is saved in the same format that chose the file extension, so the
                    // name and the encoding agree.
                    String imagePath = BitmapUtils.saveBitmap(filePath, bitmap,
                                                              getCompressFormat(url));
                    if (TextUtils.isEmpty(imagePath)) {
                        onImageLoadFailed(2);
                        return;
                    }

                    shareByType(imagePath);
                }

                @Override
                public void onLoadFailed(String uri, View view, String message) {
                    onImageLoadFailed(2);
                }
            });
        } else {
            // 将Base64位转成Bitmap，再保存成本地图片，并分享
            String[] imgTypeSplit = url.split(",");
            if (imgTypeSplit.length >= 2) {
                String imageType = imgTypeSplit[0];
                Bitmap bitmap = BitmapUtils.decodeBase64(imgTypeSplit[1]);
                if (null != bitmap) {
                    String filePath = buildShareFilePath(url, getCompressFormat(imageType));
                    String imagePath = BitmapUtils.saveBitmap(filePath, bitmap,
                                                              getCompressFormat(imageType));
                    if (!TextUtils.isEmpty(imagePath)) {
                        shareByType(imagePath);
                    } else {
                        onImageLoadFailed(2);
                    }
                } else {
                    onImageLoadFailed(2);
                }
            } else {
                onImageLoadFailed(2);
            }
        }
    }

    private void initTencentAppId() {
        if (TextUtils.isEmpty(appId)) {
            String value = DensityUtil.getConfigValue("QQ_SHARE_APPID");
            if (!TextUtils.isEmpty(value)) {
                // The prefix is cut by its length, so "tencent12345" gives "12345"; a value
                // shorter than "tencent" makes substring throw.
                appId = value.substring("tencent".length());
            }
        }
    }

    /**
     * Without a callback nothing is sent; shareData must already be set, because its type is
     * echoed back.
     */
    private void sendShareResult(int result) {
        if (null != callback) {
            JSONObject json = new JSONObject();
            try {
                Logger.logErrorWithTag("tag", "shareResultBack result:" + result);
                json.put("type", shareData.type);
                json.put("result", result);
                callback.respond(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file fails at once with 0, before any flag or timer is set.
     */
    private void shareImageToWeChatSession(String imagePath) {
        File image = new File(imagePath);
        if (!image.exists()) {
            sendShareResult(0);
            return;
        }

        shareStarted = true;
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                                               "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri;
        // From API 24 a file URI cannot be handed to another app, so a FileProvider content URI
        // with a read grant is used instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                                             activity.getPackageName() + ".zknfileprovider",
                                             image);
        } else {
            uri = Uri.fromFile(image);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(intent);
        // Recorded after launch, so onReturnFromShare measures the time spent in WeChat.
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Each call creates a new listener, replacing any earlier one so that results reach the
     * current share.
     */
    private void shareToQQ(boolean isLocalImage) {
        shareStarted = true;
        listener = new ShareListener(sharetypeQQ);
        if (null == tencent) {
            initTencentAppId();
            tencent = Tencent.createInstance(appId,
                                             activity.getApplicationContext(),
                                             activity.getPackageName() + ".fileprovider");
        }
        Bundle params = new Bundle();
        // A title or a target URL on its own is enough for req_type 1; only when both are empty
        // does it send req_type 5.
        if (!TextUtils.isEmpty(shareData.title) || !TextUtils.isEmpty(shareData.shareUri)) {
            Logger.logError(" 图文分享");
            params.putInt("req_type", 1);
            params.putString("title", shareData.title);
            // 这条分享消息被好友点击后的跳转URL。
            params.putString("targetUrl", shareData.shareUri);
        } else {
            Logger.logError(" 图片分享");
            params.putInt("req_type", 5);
        }

        // 分享的摘要
        if (!TextUtils.isEmpty(shareData.content)) {
            params.putString("summary", shareData.content);
        }
        // Chooses which image key the SDK gets: a local path after prepareImageAndShare, or a
        // remote URL otherwise.
        if (isLocalImage) {
            params.putString("imageLocalUrl", shareData.shareImg);
        } else {
            params.putString("imageUrl", shareData.shareImg);
        }
        // 标识该消息的来源应用
        params.putString("appName",
                         AppUtils.getAppInfo(activity.getPackageName()).appName);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * Works like shareToQQ, but the SDK takes the images as a list under the same two keys.
     */
    private void shareToQzone(boolean isLocalImage) {
        shareStarted = true;
        listener = new ShareListener(sharetypeQzone);
        if (null == tencent) {
            initTencentAppId();
            tencent = Tencent.createInstance(appId,
                                             activity.getApplicationContext(),
                                             activity.getPackageName() + ".fileprovider");
        }
        Bundle params = new Bundle();
        // Unlike shareToQQ, both title and target URL are needed here; for example, a title with
        // an empty URL still gives req_type 3.
        if (TextUtils.isEmpty(shareData.title) || TextUtils.isEmpty(shareData.shareUri)) {
            // 纯图片分享
            params.putInt("req_type", 3);
        } else {
            //图文分享
            params.putString("title", shareData.title);
            params.putString("targetUrl", shareData.shareUri);
        }

        //自定义摘要
        if (!TextUtils.isEmpty(shareData.content)) {
            params.putString("summary", shareData.content);
        }
        //分享的图片, 以ArrayList<String>的类型传入
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareData.shareImg);
        if (isLocalImage) {
            params.putStringArrayList("imageLocalUrl", imageUrls);
        } else {
            params.putStringArrayList("imageUrl", imageUrls);
        }
        tencent.shareToQzone(activity, params, listener);
    }

    /**
     * Picks text only (1), image only (2) or image with text (3) from whether the file exists and
     * the content is empty, then opens the Qzone mood screen.
     */
    private void shareToQzoneMood(String imagePath, String content) {
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(content)) {
            sendShareResult(0);
            return;
        }

        shareStarted = true;
        // Reached only with at least one of path and content non-empty.
        File image = new File(imagePath);
        int shareType = 0;
        Uri uri = null;
        Intent intent = new Intent();
        if (!image.exists()) {
            if (TextUtils.isEmpty(content)) {
                // 没有图片和内容, 则不能发表说说
                sendShareResult(0);
                return;
            } else {
                // 只有文字分享
                shareType = 1;
            }
        } else {
            // 有图片分享, 图文分享
            if (TextUtils.isEmpty(content)) {
                shareType = 2;
            } else {
                shareType = 3;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                                                 activity.getPackageName() + ".zknfileprovider",
                                                 image);
            } else {
                uri = Uri.fromFile(image);
            }
        }
        // With shareType 1, no URI or grant is set and only the text is sent.
        ComponentName comp = new ComponentName("com.qzone",
                                               "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        switch (shareType) {
            case 1:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                break;
            case 2:
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 3:
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, content);//分享文本
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
        }
        activity.startActivity(intent);
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Shares through QQ's own screen with a copy of the file that has a random suffix, for example
     * "share_qq_<hash>_4821.png"; if the copy fails the original file is sent.
     */
    private void shareImageToQQ(final String imagePath) {
        File file = new File(imagePath);
        if (!file.exists()) {
            sendShareResult(0);
            return;
        }

        // Math.random() times 10000, cast to int, gives a suffix from 0 to 9999.
        String fileName =
                FileUtils.getFileNameNoExtension(file) + "_" + (int) (Math.random() * 10000) +
                        "." + FileUtils.getFileExtension(file);
        String filePath = file.getParent() + "/" + fileName;
        if (FileUtils.copyPath(imagePath, filePath)) {
            LogUtils.info("tag", "share sys qq copy success:" + filePath);
            file = new File(filePath);
        } else {
            LogUtils.info("tag", "share sys qq copy fail");
        }
        shareStarted = true;
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                                               "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                                             activity.getPackageName() + ".zknfileprovider",
                                             file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        lastShareTime = System.currentTimeMillis();
    }

    private void shareToWeChatTimeline(String imagePath, String message) {
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(message)) {
            sendShareResult(0);
            return;
        }

        shareStarted = true;
        File image = new File(imagePath);
        int shareType = 0;
        Uri uri = null;
        Intent intent = new Intent();
        if (!image.exists()) {
            if (TextUtils.isEmpty(message)) {
                // 没有图片和内容, 则不能发表说说
                sendShareResult(0);
                return;
            } else {
                // 只有文字分享
                shareType = 1;
            }
        } else {
            // 有图片分享, 图文分享
            if (TextUtils.isEmpty(message)) {
                shareType = 2;
            } else {
                shareType = 3;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                                                 activity.getPackageName() + ".zknfileprovider",
                                                 image);
            } else {
                uri = Uri.fromFile(image);
            }
        }
        ComponentName comp = new ComponentName("com.tencent.mm",
                                               "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        switch (shareType) {
            case 1:
                intent.putExtra("Kdescription", message);
                break;
            case 2:
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 3:
                intent.putExtra("Kdescription", message);//分享文本
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
        }
        activity.startActivity(intent);
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * 返回并清除分享已发起的标记
     */
    public boolean consumePendingFlag() {
        if (shareStarted) {
            shareStarted = false;
            return true;
        }
        return false;
    }

    /**
     * 仅处理QQ, Qzone分享结果的回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != listener) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * 处理其它分享结果, 只根据等待3s时长来判断是否点击了取消
     */
    public void onReturnFromShare() {
        // lastShareTime is non-zero only after one of the intent-based shares started an activity.
        // Resetting it to 0 below means a second return to the page sends no second result.
        // Example: started at 10000 ms and returned at 12500 ms gives a span of 2500, which is not
        // over 3000, so the share counts as cancelled (result 2).
        if (lastShareTime > 0) {
            // Example: a start at 10000 ms and a return at 14000 ms gives 4000 ms, which is over
            // 3000, so stats are reported and 1 is sent.
            if (waitSeconds <= 0) {
                waitSeconds = 3;
            }
            long span = System.currentTimeMillis() - lastShareTime;
            if (span > waitSeconds * 1000) {
                reportShareStats();
                sendShareResult(1);
            } else {
                LogUtils.info("tag", "分享时间不足");
                sendShareResult(2);
            }
            lastShareTime = 0;
        }
    }

    /**
     * Types 3, 4, 10 and 11 always take the local-image path, because needsLocalImage is true for
     * them once shareData is parsed; only types 1 and 2 can pass a remote URL to the SDK.
     */
    public void startShare(JSONObject input, JsCallback<String> callback) {
        shareStarted = false;

        try {
            shareData = JsonUtils.fromJson(input, tagShareData.class);
            this.callback = callback;
            if (shareData.type == sharetypeQQ) {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    } else {
                        shareToQQ(false);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else if (shareData.type == sharetypeQzone) {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    } else {
                        shareToQzone(false);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else if (shareData.type == 3) {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else if (shareData.type == 4) {
                // The Qzone mood share needs the Qzone app, not QQ.
                if (AppUtils.isAppInstalled("com.qzone")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else if (shareData.type == sharetypeFriend) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else if (shareData.type == sharetypeTimeline) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    if (needsLocalImage()) {
                        prepareImageAndShare(shareData.shareImg);
                    }
                } else {
                    sendShareResult(-1);
                }
            } else {
                // 不支持的分享类型
                sendShareResult(0);
            }
        } catch (Exception e) {
            // A runtime error, e.g. a request without an image, is logged and answered as a
            // failure once the request is parsed.
            e.printStackTrace();
            if (shareData != null) {
                sendShareResult(0);
            }
        }
    }

    /**
     * Type codes from the page; 3 (QQ through an intent) and 4 (Qzone mood) are used as plain
     * numbers in the code.
     */
    private static final int sharetypeQQ = 1;
    private static final int sharetypeQzone = 2;
    private static final int sharetypeFriend = 10;
    private static final int sharetypeTimeline = 11;

    /**
     * Posts the share id and type to the "shareStats" endpoint, with no response handler, after a
     * share counts as successful; shareData must be set.
     */
    public void reportShareStats() {
        // 分享统计
        Map<String, String> params = new HashMap<>();
        params.put("shareId", shareData.share_id + "");
        params.put("shareType", shareData.type + "");
        HttpClient2.post(LoginState.apiBaseUrl + "shareStats", params, null);
    }
}
