/*
 * Shares a page's title, text, link and image to QQ, Qzone, WeChat friends or WeChat Moments,
 * chosen by the type given to the constructor. share() stores the ShareData and checks that the
 * target app is installed. It then either sends at once or, when needsLocalImage requires a local
 * file, has prepareShareImage download or base64-decode the image into the image cache and pass
 * the saved path to handleShareImage. The QQ and Qzone paths fill a parameter Bundle for a lazily
 * created Tencent instance. The WeChat paths fire explicit ACTION_SEND intents at WeChat
 * activities or, with no image, copy the text to the clipboard.
 */
package com.fc.zhuanke.ui.browser;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.tagSelfWebData;
import com.fc.zhuanke.utils.AppHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;
import app.toast.ToastHelper;
import sdk.common.core.util.BitmapUtils;
import app.util.LogUtils;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.CipherUtils;
import sdk.common.core.app.DensityUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分享管理类
 * 支持QQ好友、QQ空间、微信好友及微信朋友圈分享
 * 分享类型：1 QQ好友，2 QQ空间，10 微信好友，11 微信朋友圈
 */
public class ShareManager {

    /**
     * Set by share() and read by every later step, so share() must run before any helper. For
     * types 1 and 2, handleShareImage replaces its shareImg with the saved local path.
     */
    private tagSelfWebData.ShareData shareData;

    /**
     * Fixed at construction. Only 1, 2, 10 and 11 lead to a share; any other value makes share()
     * do nothing.
     */
    private int shareType;
    /**
     * Filled by initAppId and reused while it stays non-empty.
     */
    private String appId;
    private Tencent tencent;

    private QQShareListener uiListener;

    /**
     * 分享监听回调
     */
    private class QQShareListener implements IUiListener {
        public int shareType;

        QQShareListener(int type) {
            shareType = type;
        }

        @Override
        public void onComplete(Object response) {
            if (response != null) {
                JSONObject json = (JSONObject) response;
                json.optInt("ret");
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onWarning(int code) {

        }
    }

    private final ZKBaseActivity activity;

    public ShareManager(ZKBaseActivity activity, int type) {
        this.activity = activity;
        shareType = type;
    }

    /**
     * Names the cache file from a type prefix plus the MD5 of the source string, so the same image
     * shared to the same target always maps to the same file. For example, type 10 with PNG gives
     * share_friend_<md5>.png under ImageCache.getCacheDir(). For a type outside the four cases the
     * name is only the extension.
     */
    private String buildShareImagePath(String path, Bitmap.CompressFormat format) {
        String fileName = "";
        switch (shareType) {
            case 2: {
                fileName = "share_qzone_" + CipherUtils.md5(path);
            }
            break;
            case 1: {
                fileName = "share_qq_" + CipherUtils.md5(path);
            }
            break;
            case 10: {
                fileName = "share_friend_" + CipherUtils.md5(path);
            }
            break;
            case 11: {
                fileName = "share_timeline_" + CipherUtils.md5(path);
            }
            break;
        }

        // The extension follows the format the image is saved in (see getCompressFormat), so
        // "a.png?w=1" and "data:image/png;base64,..." both get ".png", and anything else ".jpg".
        if (format == Bitmap.CompressFormat.PNG) {
            fileName += ".png";
        } else {
            fileName += ".jpg";
        }
        LogUtils.debug("tag", "fileName==" + fileName);

        return ImageCache.getCacheDir() + "/" + fileName;
    }

    private Bitmap.CompressFormat getCompressFormat(String path) {
        // Matches png anywhere in the string. A data URI header such as data:image/png;base64
        // selects PNG, as does a URL with png only in its path or query; everything else is saved
        // as JPEG.
        return (path.contains("png") ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG);
    }

    private boolean needsLocalImage() {
        if (shareData != null)
            if (TextUtils.isEmpty(shareData.shareImg)) {
                return false;
            } else if (shareType != 1
                    && shareType != 2) {
                return true;
            } else {
                return (!shareData.shareImg.startsWith("http"));
            }
        return false;
    }

    private void handleShareImage(String bmpPath) {
        // The QQ types take the path through shareData because shareToQQ and shareToQzone read the
        // image from there. The WeChat types get it as an argument.
        switch (this.shareType) {
            case 1: {
                shareData.shareImg = bmpPath;
                shareToQQ(true);
            }
            break;
            case 2: {
                shareData.shareImg = bmpPath;
                shareToQzone(true);
            }
            break;
            case 10: {
                shareToWeChat(bmpPath);
            }
            break;
            case 11: {
                // Title and content are joined by a newline. If only one is set, that one is
                // shared alone. If neither is set, the image is shared alone.
                if (!TextUtils.isEmpty(shareData.title) && !TextUtils.isEmpty(shareData.content)) {
                    shareToTimeline(bmpPath, shareData.title + "\n" + shareData.content);
                } else {
                    if (!TextUtils.isEmpty(shareData.title)) {
                        shareToTimeline(bmpPath, shareData.title);
                    }
                    if (!TextUtils.isEmpty(shareData.content)) {
                        shareToTimeline(bmpPath, shareData.content);
                    }
                    if (TextUtils.isEmpty(shareData.title) && TextUtils.isEmpty(shareData.content)) {
                        shareToTimeline(bmpPath, "");
                    }
                }
            }
            break;
        }
    }

    /**
     * 分享图片处理失败回调
     */
    private void onImageFailed(int shareType) {

    }

    /**
     * 准备分享图片：网络图片先下载，base64图片先解码，再保存到本地后分享
     */
    private void prepareShareImage(final String shareImg) {
        // Strings starting with http are loaded through ImageCache; anything else is treated as a
        // data URI and decoded here. Every failure path calls onImageFailed(2), whose body is
        // empty, so a failed image ends the share with no further action.
        if (shareImg.startsWith("http")) {
            // The target path is computed before the load starts, so the completion callback can
            // save straight to it in the format chosen from the URL.
            final String imagePath = buildShareImagePath(shareImg, getCompressFormat(shareImg));

            ImageCache.loadImage(shareImg, null, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(String url, View view, String errorMsg) {
                    onImageFailed(2);
                }

                @Override
                public void onLoadComplete(String url, View view, Bitmap loadedImage) {
                    String bmpPath = BitmapUtils.saveBitmap(imagePath, loadedImage, getCompressFormat(shareImg));
                    // An empty or null path from saveBitmap is treated as a failed write.
                    if (TextUtils.isEmpty(bmpPath)) {
                        onImageFailed(2);
                    } else {
                        handleShareImage(bmpPath);
                    }
                }
            });
        } else {
            // For data:image/png;base64,AAAA, data[0] is the header that picks the format and
            // data[1] is the payload. A string without a comma yields one element and fails. The
            // file name still hashes the whole string.
            String[] data = shareImg.split(",");
            if (data.length >= 2) {
                String fmt = data[0];
                String imageStrContent = data[1];
                Bitmap bitmap = BitmapUtils.decodeBase64(imageStrContent);
                if (bitmap != null) {
                    String bitmapLocalPath = buildShareImagePath(shareImg, getCompressFormat(fmt));
                    String bmpPath = BitmapUtils.saveBitmap(bitmapLocalPath, bitmap, getCompressFormat(fmt));
                    if (!TextUtils.isEmpty(bmpPath)) {
                        handleShareImage(bmpPath);
                    } else {
                        onImageFailed(2);
                    }
                } else {
                    onImageFailed(2);
                }
            } else {
                onImageFailed(2);
            }
        }
    }

    private void initAppId() {
        // Loaded only while appId is empty, so the config is read once per instance. The stored
        // value drops its first 7 characters, and a missing value leaves appId null for
        // Tencent.createInstance.
        if (TextUtils.isEmpty(appId)) {
            String qqKey = DensityUtil.getConfigValue("QQ_SHARE_APPID");
            if (!TextUtils.isEmpty(qqKey)) {
                appId = qqKey.substring(7);
            }
        }
    }

    // 微信好友分享；无图片时复制文本到剪贴板并打开微信
    private void shareToWeChat(String shareImgPath) {
        // With no image, the text is title, content and link joined by newlines, skipping empty
        // parts. Title A, empty content and link u give A, a newline, then u. The text goes to the
        // clipboard and WeChat is only opened, so the user must paste it.
        if (TextUtils.isEmpty(shareImgPath)) {
            String shareContent = shareData.title;
            if (!TextUtils.isEmpty(shareData.content)) {
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = shareData.content;
                } else {
                    shareContent = shareContent + "\n" + shareData.content;
                }
            }
            if (!TextUtils.isEmpty(shareData.shareUri)) {
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = shareData.shareUri;
                } else {
                    shareContent = shareContent + "\n" + shareData.shareUri;
                }
            }
            AppHelper.copyToClipboard(shareContent);
            ToastHelper.getInstance().showText("分享内容已复制，请手动粘贴并发送给好友", Toast.LENGTH_LONG);
            AppUtils.launchApp(activity, "com.tencent.mm");
        } else {
            // Sends the saved image to WeChat's share activity; title and content are not attached
            // on this path.
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);

            if (TextUtils.isEmpty(shareImgPath)) {
                intent.setType("text/plain"); // 纯文本
                intent.putExtra(Intent.EXTRA_SUBJECT, shareData.content);
            } else {
                File imageFile = new File(shareImgPath);
                intent.setType("image/*");
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 由于Android7.0以上支持FileProvider，所以通过它来获取Uri
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".zknfileprovider", imageFile);
                } else {
                    uri = Uri.fromFile(imageFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            LogUtils.info("tag", "xxxxxxxx");
            activity.startActivity(intent);
        }
    }

    // QQ好友分享
    // localImage == true , shareImg为本地图片路径
    // localImage == false , shareImg为网络图片地址
    private void shareToQQ(boolean localImage) {
        // A new listener is made on each call, but the Tencent instance is created only once per
        // ShareManager.
        uiListener = new QQShareListener(1);
        if (tencent == null) {
            initAppId();
            tencent = Tencent.createInstance(appId, activity.getApplicationContext(), activity.getPackageName() + ".fileprovider");
        }

        final Bundle params = new Bundle();
        // Following the log lines, an image-only share (req_type 5) is sent only when title and
        // link are both empty and an image exists. Otherwise it is an image-and-text share
        // (req_type 1) that carries title and targetUrl even if one of them is empty.
        if (TextUtils.isEmpty(shareData.title) && TextUtils.isEmpty(shareData.shareUri) && !TextUtils.isEmpty(shareData.shareImg)) {
            Logger.logError(" 图片分享");
            params.putInt("req_type", 5);
        } else {
            Logger.logError(" 图文分享");
            params.putInt("req_type", 1);
            params.putString("title", shareData.title);
            params.putString("targetUrl", shareData.shareUri);
        }
        if (!TextUtils.isEmpty(shareData.content)) {
            params.putString("summary", shareData.content);
        }
        // handleShareImage passes true after saving a file. share() passes false when the image is
        // an http URL or absent.
        if (localImage) {
            params.putString("imageLocalUrl", shareData.shareImg);
        } else {
            params.putString("imageUrl", shareData.shareImg);
        }

        params.putString("appName", AppUtils.getAppInfo(activity.getPackageName()).appName);
        tencent.shareToQQ(activity, params, uiListener);
    }

    // QQ空间分享
    // localImage == true , shareImg为本地图片路径
    // localImage == false , shareImg为网络图片地址
    private void shareToQzone(boolean localImage) {
        uiListener = new QQShareListener(2);
        if (tencent == null) {
            initAppId();
            tencent = Tencent.createInstance(appId, activity.getApplicationContext(), activity.getPackageName() + ".fileprovider");
        }

        final Bundle params = new Bundle();
        // Title and targetUrl are sent only together. If either is missing, neither is sent and
        // req_type 3 is set instead; with both present, no req_type is set.
        if (TextUtils.isEmpty(shareData.title) || TextUtils.isEmpty(shareData.shareUri)) {
            params.putInt("req_type", 3);
        } else {
            params.putString("title", shareData.title);
            params.putString("targetUrl", shareData.shareUri);
        }

        if (!TextUtils.isEmpty(shareData.content)) {
            params.putString("summary", shareData.content);
        }

        // The single image goes into a one-element list, under the same local-or-URL key choice as
        // shareToQQ.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareData.shareImg);

        if (localImage) {
            params.putStringArrayList("imageLocalUrl", imageUrls);
        } else {
            params.putStringArrayList("imageUrl", imageUrls);
        }

        tencent.shareToQzone(activity, params, uiListener);
    }

    // 微信朋友圈分享
    // shareMode = 1 仅分享文本
    // shareMode = 2 仅分享图片
    // shareMode = 3 分享文本及图片
    // shareImage为本地图片路径
    private void shareToTimeline(String shareImage, String shareText) {

        // share() calls this with an empty image path. new File("") does not exist, so such calls
        // end up text only.
        if (TextUtils.isEmpty(shareImage) && TextUtils.isEmpty(shareText)) {
            return;
        }
        File imageFile = new File(shareImage);
        // What the intent carries: 1 text only, 2 image only, 3 both.
        int shareMode = 0;
        Uri uri = null;
        Intent intent = new Intent();

        if (!imageFile.exists()) {
            if (!TextUtils.isEmpty(shareText)) {
                shareMode = 1;
            } else {
                // 图片不存在且无文本，不分享
                return;
            }
        } else {
            if (TextUtils.isEmpty(shareText)) {
                shareMode = 2;
            } else {
                shareMode = 3;
            }
            // 由于Android7.0以上支持FileProvider，所以通过它来获取Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".zknfileprovider", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
        }

        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        switch (shareMode) {
            case 1: {
                intent.putExtra("Kdescription", shareText);
                break;
            }
            case 2: {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            }
            case 3: {
                intent.putExtra("Kdescription", shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            }
        }

        activity.startActivity(intent);
    }

    /**
     * 点击分享按钮，开用分享功能
     *
     * @param shareData 分享相关数据
     */
    public void share(tagSelfWebData.ShareData shareData) {
        // Exceptions thrown while sharing, such as startActivity failing when the WeChat activity
        // is absent, are printed and dropped. If the image-load callback runs after share()
        // returns, its work falls outside this try.
        try {
            this.shareData = shareData;

            if (shareType == 1) {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    if (needsLocalImage()) {
                        prepareShareImage(this.shareData.shareImg);
                    } else {
                        shareToQQ(false);
                    }
                } else {
                    ToastHelper.getInstance().showText("请先安装QQ", Toast.LENGTH_LONG);
                }
            } else if (shareType == 2) {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    if (needsLocalImage()) {
                        prepareShareImage(this.shareData.shareImg);
                    } else {
                        shareToQzone(false);
                    }
                } else {
                    ToastHelper.getInstance().showText("请先安装QQ", Toast.LENGTH_LONG);
                }
            } else if (shareType == 10) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {

                    if (needsLocalImage()) {
                        prepareShareImage(this.shareData.shareImg);
                    } else {
                        // An empty path selects shareToWeChat's copy-and-open branch.
                        shareToWeChat("");
                    }

                } else {
                    ToastHelper.getInstance().showText("请先安装微信", Toast.LENGTH_LONG);
                }
            } else if (shareType == 11) {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    if (needsLocalImage()) {
                        // 有图片时需先保存图片到本地，网络图片为异步下载
                        prepareShareImage(this.shareData.shareImg);
                    } else {
                        // Without an image, at least one of title or content must be set. With
                        // both empty, no call is made and nothing is shared.
                        if (!TextUtils.isEmpty(this.shareData.title) && !TextUtils.isEmpty(this.shareData.content)) {
                            shareToTimeline("", this.shareData.title + "\n" + this.shareData.content);
                        } else {
                            if (!TextUtils.isEmpty(this.shareData.title)) {
                                shareToTimeline("", this.shareData.title);
                            }
                            if (!TextUtils.isEmpty(this.shareData.content)) {
                                shareToTimeline("", this.shareData.content);
                            }
                        }
                    }
                } else {
                    ToastHelper.getInstance().showText("请先安装微信", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
