/*
 * Shows a single-button notice with a toggleable checkbox. Its state reaches the listener through
 * onCheckConfirm when the button is tapped, and also when a cancelable dialog is closed with back.
 * setTexts and setListener should be called before onBind; any empty string keeps the text the
 * layout defines.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.CheckDialogBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

public class CheckboxDialog extends BaseDialog<CheckboxDialog> {
    private String title;
    private String message;
    private String buttonText;
    private DialogCallback listener;
    private CheckDialogBinding binding;
    /**
     * Starts false and changes only in onCheckToggle, which also swaps the checkbox icon to match.
     */
    private boolean checked;
    private boolean cancelable;

    public CheckboxDialog(Context context) {
        super(context);
    }

    /**
     * Does not dismiss the dialog; closing is left to the listener.
     */
    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onCheckConfirm(checked);
        }
    }

    /**
     * Each tap inverts checked and sets the matching left drawable: dialog_check2 when checked,
     * dialog_check1 when unchecked.
     */
    private void onCheckToggle(View view) {
        if (checked) {
            checked = false;
            binding.checkbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_check1, 0, 0, 0);
        } else {
            checked = true;
            binding.checkbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_check2, 0, 0, 0);
        }
    }

    @Override
    public View onCreateView() {
        setWidthScale(0.72f);
        View view = View.inflate(context, R.layout.dialog_checkbox_onebtn, null);
        view.setTag("layout/dialog_checkbox_onebtn_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        if (!TextUtils.isEmpty(title)) {
            binding.titleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            binding.contentText.setText(message);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            binding.dialogBtn.setText(buttonText);
        }
        binding.contentText.setGravity(Gravity.LEFT);
        binding.dialogBtn.setTextColor(context.getResources().getColor(R.color.purple_6447b5));
        binding.dialogBtn.setOnClickListener((v) -> onConfirmClick(v));
        binding.checkbox.setOnClickListener((v) -> onCheckToggle(v));
    }

    public void setTexts(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back works only when the dialog is cancelable. It dismisses the dialog and still reports
        // the checkbox state through onCheckConfirm, not onCancel. A non-cancelable dialog ignores
        // back.
        if (cancelable) {
            cancel();
            if (listener != null) {
                listener.onCheckConfirm(checked);
            }
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Kept locally because the overridden onBackPressed needs the flag.
        this.cancelable = cancelable;
    }
}
