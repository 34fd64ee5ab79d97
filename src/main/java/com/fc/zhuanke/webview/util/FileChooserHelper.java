/*
 * Answers a WebView file-input request by launching the system image or video picker and handing
 * the chosen Uri back through the stored single-Uri or multi-Uri callback. openChooser saves both
 * callbacks and launches the picker with request code 10000. The host activity must forward its
 * onActivityResult here. For an accept type containing "avatar", the picked image first goes
 * through ImgCutActivity under request code 10001, and the cropped image is then decoded, resized
 * if wide, saved and delivered as a file Uri. A cancel that arrives very soon after launch shows
 * an explanatory dialog.
 */
package com.fc.zhuanke.webview.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.ui.aty.crop.ImgCutActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;
import com.fc.zhuanke.utils.AppHelper;
import com.tencent.smtt.sdk.ValueCallback;

import sdk.common.core.image.ImageCache;
import app.toast.ToastHelper;
import app.util.LogUtils;

import java.io.File;
import java.util.Locale;

public class FileChooserHelper {

    /**
     * Multi-Uri callback. Both callbacks are set to null right after they are answered, so each
     * request is answered at most once.
     */
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;
    private ZKBaseActivity activity;
    /**
     * Decides the picker: any mention of "video" opens the video picker, and a case-sensitive
     * "avatar" sends the picked image through cropping.
     */
    private String acceptType;

    /**
     * Set only after a picker launches without throwing, and cleared only by consumeWaitingState.
     */
    private boolean waitingForResult;
    /**
     * Destination of the crop, kept so the intermediate file can be deleted after the crop result
     * is handled.
     */
    private String cropOutputPath;

    /**
     * 选择图片的开始时间
     */
    private long pickStartTime;
    /**
     * 选择图片的取消时间
     */
    private long pickCancelTime;

    public FileChooserHelper(ZKBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog only when both timestamps are positive and under 200 ms apart; e.g. start
     * 1000 and cancel 1150 give 150, so it shows. A successful pick resets pickStartTime to 0, so
     * no dialog appears until the next launch sets it again.
     */
    private void showCancelDialog() {
        if (pickStartTime > 0
                && pickCancelTime > 0
                && pickCancelTime - pickStartTime < 200) {
            LogUtils.debug("tag", "chooseFile caneled:" + (pickCancelTime - pickStartTime) + " ms");
            //如果选择时间短于200ms，则表示选择图片或者视频返回时过快，提示用户新的解决方案
            final TwoButtonDialog dialog = new TwoButtonDialog(activity);
            dialog.setMode(1);
            dialog.setTitle("温馨提示");
            dialog.setMessage("因手机系统限制，无法选择图片和视频。请尝试更新手机系统或使用QQ微信等方式发送图片和视频");
            dialog.setSingleText("好的");
            // The dialog is neither cancelable nor closed by outside touches, so this confirm
            // handler is the only way to dismiss it.
            dialog.setListener(new DialogCallback() {
                @Override
                public void onConfirm() {
                    dialog.cancel();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Answers every pending callback with null so the page still gets a result when nothing was
     * chosen.
     */
    private void cancelCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }

        if (filesCallback != null) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
    }

    private void openImagePicker() {
        try {
            Intent selectImgIntent = new Intent(Intent.ACTION_PICK, null);
            selectImgIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Intent chooser = Intent.createChooser(selectImgIntent, "选择图片");

            // Request code 10000 is the one onActivityResult treats as a picker result.
            activity.startActivityForResult(chooser, 10000);

            waitingForResult = true;
            pickStartTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showText("很抱歉，无法打开相册", Toast.LENGTH_SHORT);
            cancelCallbacks();
        }
    }

    private void openVideoPicker() {
        try {
            Intent selectVideoIntent = new Intent(Intent.ACTION_PICK, null);
            selectVideoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            Intent chooser = Intent.createChooser(selectVideoIntent, "选择视频");
            activity.startActivityForResult(chooser, 10000);
            waitingForResult = true;
            pickStartTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showText("很抱歉，无法选择视频", Toast.LENGTH_SHORT);
            cancelCallbacks();
        }
    }

    /**
     * Passes the source image as "resdata", the destination file Uri as "output" and 120 for both
     * outputX and outputY, under request code 10001.
     */
    private void startCrop(Uri imageUri, String outputFilePath) {
        Uri outputUri = Uri.fromFile(new File(outputFilePath));

        Intent intent = new Intent();
        intent.setClass(activity, ImgCutActivity.class);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("resdata", imageUri);
        intent.putExtra("output", outputUri);

        activity.startActivityForResult(intent, 10001);
    }

    /**
     * Either callback may be null. acceptType must not be null, because toLowerCase is called on
     * it before any check; e.g. "Video/mp4" opens the video picker.
     */
    public void openChooser(ValueCallback<Uri[]> objectFiles, ValueCallback<Uri> objectFile, String acceptType) {
        //储存回调，用于返回选择的图片。
        //选择完图片后会回调onActivityResult，将选择的图片从intent中取出，调用上述变量的onReceiveValue(Uri[])或
        //onReceiveValue(Uri)方法
        filesCallback = objectFiles;
        fileCallback = objectFile;
        this.acceptType = acceptType;
        if (acceptType.toLowerCase(Locale.getDefault()).contains("video")) {
            openVideoPicker();
        } else {
            openImagePicker();
        }
    }

    /**
     * Returns true once per launch, so the host can tell that a picker it started has just
     * returned.
     */
    public boolean consumeWaitingState() {
        if (waitingForResult) {
            waitingForResult = false;
            return true;
        }
        return false;
    }

    /**
     * For 10000 with RESULT_OK, cropping happens only when fileCallback and intent are both
     * non-null and the accept type has "avatar". With only filesCallback set, the picked Uri is
     * delivered directly by the block further down.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                // A completed pick must not count toward the fast-cancel check.
                pickStartTime = 0;
                if (fileCallback != null) {
                    if (intent != null) {
                        if (!TextUtils.isEmpty(acceptType) && acceptType.contains("avatar")) {
                            // The crop writes into the image cache directory under a fresh temp
                            // name.
                            cropOutputPath = ImageCache.getCacheDir() + "/temp_" + ImageFileHelper.createTempFileName();
                            //裁剪
                            startCrop(intent.getData(), cropOutputPath);
                            return; // fileCallback answers with the crop (10001)
                        } else {
                            if (fileCallback != null) {
                                fileCallback.onReceiveValue(intent.getData());
                                fileCallback = null;
                            }

                            if (filesCallback != null) {
                                Uri[] uris = {intent.getData()};
                                filesCallback.onReceiveValue(uris);
                                filesCallback = null;
                            }
                        }
                    } else {
                        // A null intent answers null; filesCallback gets null in the same way
                        // below.
                        fileCallback.onReceiveValue(null);
                    }
                    fileCallback = null;
                }

                // Reached with filesCallback still set only if the branch above did not already
                // answer and clear it.
                if (filesCallback != null) {
                    if (intent != null) {
                        Uri[] results = new Uri[]{intent.getData()};
                        filesCallback.onReceiveValue(results);
                    } else {
                        filesCallback.onReceiveValue(null);
                    }

                    filesCallback = null;
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Recorded before showCancelDialog, which compares it against pickStartTime.
                pickCancelTime = System.currentTimeMillis();

                cancelCallbacks();
                showCancelDialog();
            }
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                //处理裁剪后的图片，获取图片保存uri给webview，如果宽度大于320，则先压缩。
                Bitmap bitmap = AppHelper.decodeSampledBitmap(intent.getData(), 300);
                if (bitmap != null) {
                    if (bitmap.getWidth() > 320) {
                        bitmap = AppHelper.scaleBitmap(bitmap, 300L);
                    }
                    String saveFilePath = ImageFileHelper.saveBitmap(ImageFileHelper.createTempFileName(), bitmap, 100);
                    Uri imageUri = Uri.fromFile(new File(saveFilePath));
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(imageUri);
                        fileCallback = null;
                    }

                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(new Uri[]{imageUri});
                        filesCallback = null;
                    }
                } else {
                    // If decoding fails, a toast is shown and both callbacks are answered with
                    // null.
                    ToastHelper.getInstance().showText("选择图片失败", Toast.LENGTH_SHORT);
                    cancelCallbacks();
                }

                // Runs whether or not decoding succeeded, because the delivered image is a
                // separately saved copy.
                File oldFile = new File(cropOutputPath);
                if (oldFile.exists() && oldFile.isFile()) {
                    oldFile.delete();
                }
            } else {
                // Any result other than OK from the crop page answers null.
                cancelCallbacks();
            }
        }
    }

}
