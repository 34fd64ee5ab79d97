/*
 * Shows a network timeout notice with one button that dismisses the dialog and then calls
 * onConfirm. The button label and message can be replaced before onBind; if they are empty, the
 * layout's own text stays.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.DialogPicCompactBaseBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

public class NetworkTimeoutDialog extends BaseDialog<NetworkTimeoutDialog> {
    private DialogCallback listener;
    private TextView contentView;
    private DialogPicCompactBaseBinding binding;
    private String buttonText;
    private String content;

    public NetworkTimeoutDialog(Context context) {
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
        View view = View.inflate(context, R.layout.dialog_network_timeout, null);
        view.setTag("layout/dialog_network_timeout_0");
        // The message view is looked up by id, not through the binding; onBind writes content into
        // it.
        contentView = view.findViewById(R.id.dialog_content);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        if (!TextUtils.isEmpty(buttonText)) {
            binding.btn.setText(buttonText);
        }
        binding.btn.setOnClickListener((v) -> onConfirmClick(v));
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    public void setButtonText(String text) {
        buttonText = text;
    }

    public void setContent(String content) {
        // Stores only non-empty content that contains the fixed marker string. Anything else
        // leaves the previous value, so the layout text or an earlier message remains.
        if (!TextUtils.isEmpty(content) && content.contains("测试服")) {
            this.content = content;
        }
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * Unlike setContent, stores content without the marker check.
     */
    public void setContentWithListener(String content, DialogCallback listener) {
        this.content = content;
        this.listener = listener;
    }
}
