/*
 * Saves a picture shown in the page to the MediaStore images collection, started either by a long
 * press through handleLongClick or by the page through downloadImage. Below Android 10 it first
 * asks for WRITE_EXTERNAL_STORAGE; from 10 on it goes straight to loading. A data: URI is decoded
 * inline, and any other address is fetched through ImageCache. The outcome goes to the page as
 * {"result":1|0} when a callback was given, or to a toast otherwise. consumeResume lets the owner
 * skip the resume the permission prompt brings.
 */
package com.fc.zhuanke.webview.util;

import android.Manifest;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.OutputStream;
import java.util.List;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.toast.ToastHelper;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import sdk.common.core.util.BitmapUtils;

/**
 * Saves a page's picture to the gallery: on a long press on it, or when the page asks.
 */
public class LongClickHandler {
    private final ZKBaseActivity activity;
    /**
     * Set only on the pre-Q path; read and cleared by consumeResume.
     */
    private boolean permissionAsked;

    public LongClickHandler(ZKBaseActivity activity) {
        this.activity = activity;
    }

    /** A long press on a picture offers to save it; anything else is left to the web view. */
    public boolean handleLongClick(WebView.HitTestResult result) {
        // Only pictures, plain or inside a link, are handled; returning false leaves the long
        // press to the web view's default handling.
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setMode(1);
        dialog.setTitle("保存图片到相册？");
        dialog.setSingleText("保存图片");
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                dialog.cancel();
                // For these hit types getExtra holds the picture's address; the null callback
                // makes the result a toast.
                downloadImage(result.getExtra(), null);
            }
        });
        dialog.show();
        return true;
    }

    /** urlOrDataUri is a web address or a "data:image/...;base64," picture; answers {"result":1|0}. */
    public void downloadImage(String urlOrDataUri, JsCallback<String> callback) {
        // From Q (API 29) inserting into MediaStore needs no storage permission, so no prompt is
        // shown and permissionAsked stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            load(urlOrDataUri, callback);
            return;
        }
        // Set before the request, whatever its outcome.
        permissionAsked = true;
        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                load(urlOrDataUri, callback);
            }

            @Override
            public void onDenied(List<String> notAllow, boolean neverAsk) {
                // A refusal still answers, so a waiting page gets {"result":0}.
                answer(callback, false);
            }
        });
    }

    private void load(String urlOrDataUri, JsCallback<String> callback) {
        if (urlOrDataUri != null && urlOrDataUri.startsWith("data:")) {
            // Everything after the first comma is decoded, e.g. "data:image/png;base64,XYZ" gives
            // "XYZ"; with no comma, indexOf gives -1 and the whole string is passed.
            Bitmap bitmap = BitmapUtils.decodeBase64(urlOrDataUri.substring(urlOrDataUri.indexOf(',') + 1));
            answer(callback, bitmap != null && save(bitmap));
            return;
        }
        ImageCache.loadImage(urlOrDataUri, null, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String url, View view, Bitmap bitmap) {
                answer(callback, save(bitmap));
            }

            @Override
            public void onLoadFailed(String url, View view, String reason) {
                answer(callback, false);
            }
        });
    }

    private boolean save(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "zk_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null row means nothing was created, so nothing is written.
        if (uri == null) {
            return false;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality 100 is ignored; compress returns false when writing
            // fails, and the stream closes either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    private void answer(JsCallback<String> callback, boolean saved) {
        // A callback means the page asked, so the page gets the answer and no toast is shown.
        if (callback != null) {
            callback.respond(saved ? "{\"result\":1}" : "{\"result\":0}");
        } else {
            ToastHelper.getInstance().showText(saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT);
        }
    }

    /** Swallows the resume that follows the storage permission prompt. */
    public boolean consumeResume() {
        // Read and clear: it returns true once per prompt, so only the first resume after that
        // prompt is swallowed.
        boolean asked = permissionAsked;
        permissionAsked = false;
        return asked;
    }
}
