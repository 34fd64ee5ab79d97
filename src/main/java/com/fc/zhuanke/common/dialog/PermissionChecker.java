/*
 * Picks the picture-read permission that matches the running Android version and answers at once
 * if it is already held. Otherwise it shows an explanation dialog and routes the user's choice,
 * and then the system request, to the PermissionCallback methods.
 */
package com.fc.zhuanke.common.dialog;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

import java.util.List;

import app.permission.PermissionHelper;

/**
 * Asks for read access to the pictures before the picker opens. Without it, a dialog first says
 * why; "取消" or back ends in onCancel, "去授权" starts the system request, which ends in onSuccess
 * or onDenied.
 */
public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public void check(final PermissionCallback callback) {
        // From Android 13 (TIRAMISU) on, access to pictures is granted as READ_MEDIA_IMAGES; older
        // versions use READ_EXTERNAL_STORAGE.
        final String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // When the permission is already granted, no dialog appears and onSuccess runs
        // synchronously, before check returns.
        if (PermissionHelper.hasPermission(activity, permission)) {
            callback.onSuccess();
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setTitle("需要相册权限");
        dialog.setMessage("选择截图需要读取手机相册，请允许访问照片");
        dialog.setMode(2);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("去授权");
        // Back cancels the dialog but a tap outside it does not, so the user has to press a button
        // or press back.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onLeftClick() {
                dialog.cancel();
                callback.onCancel();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onRightClick() {
                dialog.cancel();
                // Only the one permission is requested. Every denial ends in onDenied, because
                // neverAsk and the notAllow list are not passed on.
                PermissionHelper.requestPermissions(activity, new String[]{permission}, new app.permission.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onDenied(List<String> notAllow, boolean neverAsk) {
                        callback.onDenied();
                    }
                });
            }
        });
        dialog.show();
    }

    public interface PermissionCallback {
        void onSuccess();

        void onDenied();

        void onCancel();
    }
}
