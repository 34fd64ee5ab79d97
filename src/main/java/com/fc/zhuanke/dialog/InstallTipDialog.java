/*
 * Shows an install hint: an HTML-formatted message above a QR bitmap, with one button that
 * dismisses the dialog and then calls onConfirm. setContent supplies all three inputs and must run
 * before onBind.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.DialogPicBaseBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

/**
 * 安装提示
 */
public class InstallTipDialog extends BaseDialog<InstallTipDialog> {
    private DialogPicBaseBinding binding;
    private DialogCallback listener;
    private String message;

    private Bitmap qrBitmap;

    public InstallTipDialog(Context context) {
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
        setWidthScale(0.72f);
        View view = View.inflate(context, R.layout.dialog_install_tip, null);
        view.setTag("layout/dialog_install_tip_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        // Tags in the message are rendered as formatting, not shown as text.
        binding.content.setText(Html.fromHtml(message));
        binding.pic.setImageBitmap(qrBitmap);
        binding.btn.setOnClickListener((v) -> onConfirmClick(v));
    }

    public void setContent(Bitmap bitmap, String message, DialogCallback listener) {
        this.qrBitmap = bitmap;
        this.message = message;
        this.listener = listener;
    }

}
