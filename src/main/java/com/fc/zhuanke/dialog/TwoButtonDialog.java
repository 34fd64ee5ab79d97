/*
 * Shows a configurable confirm dialog with a title, a message and zero, one or two buttons chosen
 * by mode. Callers set texts, HTML, alignment, colours and flags through setters before onBind,
 * which applies them to the binding created in onCreateView. Unset strings and zero colours leave
 * the layout defaults in place. Clicks reach the listener as onConfirm for the single button and
 * as onLeftClick or onRightClick for the pair, and none of these dismiss the dialog. Back
 * dismisses the dialog and calls onCancel only when it is cancelable.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.ConfirmDialogBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

import sdk.common.core.app.DensityUtil;

public class TwoButtonDialog extends BaseDialog<TwoButtonDialog> {
    private String leftButtonText;
    private String rightButtonText;
    private String singleButtonText;
    /**
     * In onBind, the plain title and message take precedence over their HTML versions.
     */
    private CharSequence title;
    private CharSequence message;
    private String titleHtml;
    private String messageHtml;
    private TextAlign titleGravity = TextAlign.Center;
    private TextAlign messageGravity = TextAlign.Center;
    private DialogCallback listener;
    private ConfirmDialogBinding binding;

    private boolean cancelable;
    private boolean linkify;
    /**
     * Any value other than 0, 1 or 2 leaves the button row as the layout defines it, with no click
     * listeners attached.
     */
    private int mode; // 0 无按钮 1 单个按钮 2 双按钮
    /**
     * A background resource takes precedence over a background colour. A value of 0 in any of
     * these resource or colour fields is treated as unset.
     */
    @DrawableRes
    private int leftBackground;
    @DrawableRes
    private int rightBackground;
    @ColorInt
    private int leftBgColor;
    @ColorInt
    private int rightBgColor;
    @ColorInt
    private int leftTextColor, rightTextColor, singleTextColor;

    @DrawableRes
    private int singleBackground;
    @ColorInt
    private int singleBgColor;

    private boolean boldButtons;

    public TwoButtonDialog(Context context) {
        super(context);
    }

    private int getScreenWidthDp() {
        return DensityUtil.px2dp(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * These handlers only notify the listener; dismissing the dialog is left to the caller.
     */
    private void onSingleClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onLeftClick(View view) {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    private void onRightClick(View view) {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    public void setRightButtonText(String text) {
        rightButtonText = text;
    }

    public void setRightTextColor(@ColorInt int color) {
        rightTextColor = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleHtml(String html) {
        titleHtml = html;
    }

    /**
     * 设置标题位置
     */
    public void setTitleAlignment(String alignment) {
        // Values other than "left" and "right" leave the current alignment unchanged. The default
        // stays Center, but a title already set to left or right is not reset to Center.
        if ("left".equals(alignment)) {
            titleGravity = TextAlign.Left;
        } else if ("right".equals(alignment)) {
            titleGravity = TextAlign.Right;
        }
    }

    /**
     * Pairs each alignment with the Gravity constant that onBind applies to the title and message
     * views.
     */
    public enum TextAlign {
        Left("left", Gravity.LEFT),
        Right("right", Gravity.RIGHT),
        Center("center", Gravity.CENTER);
        private String label;
        private int gravity;

        TextAlign(String label, int gravity) {
            this.label = label;
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }

    @Override
    public View onCreateView() {
        // 竖屏时正常比例，横屏时最大宽度为270dp
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape keeps the dialog 270 dp wide: an 800 dp screen gives a scale of 270 / 800 =
        // 0.3375. Screens 270 dp or narrower skip setWidthScale and keep the base class width. Any
        // other orientation uses 0.72.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenWidth = getScreenWidthDp();
            if (screenWidth > 270) { // dp
                setWidthScale(270f / screenWidth);
            }
        } else {
            setWidthScale(0.72f);
        }

        View view = View.inflate(context, R.layout.dialog_btn_two, null);
        view.setTag("layout/dialog_btn_two_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        // The title is always drawn fake-bold; boldButtons affects only the right button.
        binding.titleText.getPaint().setFakeBoldText(true);
        if (boldButtons) {
            binding.rightButtonText.getPaint().setFakeBoldText(true);
        }
        binding.titleText.setGravity(titleGravity.getGravity());
        // title wins over titleHtml; with neither set, the title view is hidden.
        if (!TextUtils.isEmpty(title)) {
            binding.titleText.setText(title);
        } else if (!TextUtils.isEmpty(titleHtml)) {
            binding.titleText.setText(Html.fromHtml(titleHtml));
        } else {
            binding.titleText.setVisibility(View.GONE);
        }
        binding.contentText.setGravity(messageGravity.getGravity());

        // The spacer stays visible only when there is a message and the title is hidden. It is
        // hidden when there is no message or when the title shows.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(messageHtml)) {
            binding.spaceView.setVisibility(View.GONE);
            binding.contentText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(message)) {
                binding.contentText.setText(message);
            } else if (!TextUtils.isEmpty(messageHtml)) {
                binding.contentText.setText(Html.fromHtml(messageHtml));
            }

            if (binding.titleText.getVisibility() != View.GONE) {
                binding.spaceView.setVisibility(View.GONE);
            }
        }
        if (linkify) {
            // Makes links in the message tappable. A transparent highlight colour removes the
            // tap highlight.
            binding.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            binding.contentText.setHighlightColor(Color.TRANSPARENT);
        }
        // Mode 0 hides the whole button row. Mode 1 hides the left and right buttons and uses
        // dialogBtn. Mode 2 hides dialogBtn and uses the left and right pair.
        if (mode == 0) {
            binding.dialogBtnLL.setVisibility(View.GONE);
        } else if (mode == 1) {
            binding.dialogBtnLeft.setVisibility(View.GONE);
            binding.rightButtonText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(singleButtonText)) {
                binding.dialogBtn.setText(singleButtonText);
            }
            if (singleBackground != 0) {
                binding.dialogBtn.setBackgroundResource(singleBackground);
            } else if (singleBgColor != 0) {
                binding.dialogBtn.setBackgroundColor(singleBgColor);
            }
            if (singleTextColor != 0) {
                binding.dialogBtn.setTextColor(singleTextColor);
            }
            binding.dialogBtn.setOnClickListener((v) -> onSingleClick(v));
        } else if (mode == 2) {
            // 2 双按钮
            binding.dialogBtn.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(leftButtonText)) {
                binding.dialogBtnLeft.setText(leftButtonText);
            }
            if (leftBackground != 0) {
                binding.dialogBtnLeft.setBackgroundResource(leftBackground);
            } else if (leftBgColor != 0) {
                binding.dialogBtnLeft.setBackgroundColor(leftBgColor);
            }
            if (leftTextColor != 0) {
                binding.dialogBtnLeft.setTextColor(leftTextColor);
            }
            binding.dialogBtnLeft.setOnClickListener((v) -> onLeftClick(v));

            if (!TextUtils.isEmpty(rightButtonText)) {
                binding.rightButtonText.setText(rightButtonText);
            }
            if (rightBackground != 0) {
                binding.rightButtonText.setBackgroundResource(rightBackground);
            } else if (rightBgColor != 0) {
                binding.rightButtonText.setBackgroundColor(rightBgColor);
            }
            if (rightTextColor != 0) {
                binding.rightButtonText.setTextColor(rightTextColor);
            }
            binding.rightButtonText.setOnClickListener((v) -> onRightClick(v));
        }
    }

    public void setSingleBgColor(@ColorInt int color) {
        singleBgColor = color;
    }

    /**
     * Read only in mode 1.
     */
    public void setSingleText(String text) {
        singleButtonText = text;
    }

    public void setSingleTextColor(@ColorInt int color) {
        singleTextColor = color;
    }

    @Override
    public void onBackPressed() {
        // A non-cancelable dialog ignores back entirely.
        if (cancelable) {
            cancel();
            if (listener != null) {
                listener.onCancel();
            }
        }

    }

    /**
     * 设置内容
     */
    public void setMessage(CharSequence text) {
        message = text;
    }

    public void setMessageHtml(String html) {
        messageHtml = html;
    }

    /**
     * 设置内容位置
     */
    public void setMessageAlignment(String alignment) {
        // Same rule as setTitleAlignment: values other than "left" and "right" keep the current
        // message alignment.
        if ("left".equals(alignment)) {
            messageGravity = TextAlign.Left;
        } else if ("right".equals(alignment)) {
            messageGravity = TextAlign.Right;
        }
    }

    /**
     * 设置超链接生效
     */
    public void enableLinkify() {
        linkify = true;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Stored because the overridden onBackPressed needs the flag.
        this.cancelable = cancelable;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * @param mode 0 无按钮 1 单个按钮 2 双按钮
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLeftBgColor(@ColorInt int color) {
        leftBgColor = color;
    }

    /**
     * Read only in mode 2, as is every other left or right setting.
     */
    public void setLeftButtonText(String text) {
        leftButtonText = text;
    }

    public void setLeftTextColor(@ColorInt int color) {
        leftTextColor = color;
    }

    public void setRightBgColor(@ColorInt int color) {
        rightBgColor = color;
    }

    /**
     * Bolds only the right button, not the left or single button.
     */
    public void enableBoldButtons() {
        boldButtons = true;
    }

}
