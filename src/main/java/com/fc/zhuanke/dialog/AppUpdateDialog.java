/*
 * Shows an app update prompt with three parts: a header sized from the screen width, release notes
 * that scroll inside a box capped at seven lines, and a button plus progress bar that the download
 * callbacks rewrite. While the notes scroll, a mask over them fades. setUpdateInfo must run before
 * onBind, because onBind reads updateInfo, lineCount and lineHeight directly. onCreateView creates
 * the binding that onBind, the scroll handler and every onDownload method use, so none of those
 * can run before the view exists. Tapping the button hands control to the listener, which then
 * reports the download back through the onDownload methods.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.binding.UpdateDialogBinding;
import com.fc.zhuanke.model.tagLoginInfor;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

public class AppUpdateDialog extends BaseDialog<AppUpdateDialog> {

    /**
     * Bound to the main looper so the delayed scroll-range measurement posted in onBind runs on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateDialogBinding binding;
    private DialogCallback listener;
    private tagLoginInfor.tagUpdate updateInfo;
    /**
     * The line count and per-line height of the release notes come from the caller, not from
     * measuring here; applyLayout uses them to size the text box.
     */
    private int lineCount;
    private int lineHeight;
    /**
     * Scrollable distance in pixels. It stays 0 until the delayed updateScrollRange runs, so
     * onScrolled ignores scrolls made before then.
     */
    private int scrollRange;

    public AppUpdateDialog(Context context) {
        super(context);
    }

    /**
     * Does not dismiss the dialog; the listener's onCancel decides what happens.
     */
    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Fades the mask as the text scrolls: alpha = 1 - scrollY / scrollRange, so with scrollRange 300
     * a scrollY of 150 gives 0.5. While scrollRange is 0 or less (not yet measured, or the text
     * fits), the alpha is left alone.
     */
    private void onScrolled(int scrollY) {
        if (scrollRange > 0) {
            binding.maskView.setAlpha(1.0f - (float) scrollY / scrollRange);
        }
    }

    /**
     * Once the update starts, the close area becomes unclickable and is dimmed to half opacity.
     * The main button is made clickable again by onDownloadComplete and onDownloadPaused.
     */
    private void onTryClick(View view) {
        binding.closeRL.setClickable(false);
        binding.closeRL.setAlpha(0.5f);
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void updateScrollRange() {
        // Content height minus the visible viewport height; it is zero or negative when the notes
        // fit without scrolling.
        scrollRange = binding.scrollRoot.getMeasuredHeight() - binding.scrollView.getHeight();
    }

    private void applyLayout(int lineCount, int lineHeight) {
        if (lineCount == 1) {
            binding.contentText.setGravity(Gravity.CENTER_HORIZONTAL); // only one line, center
        } else {
            binding.contentText.setGravity(Gravity.LEFT);
        }
        // More than seven lines caps the viewport at seven lines and shows the fade mask; a
        // lineHeight of 40 px gives a 280 px viewport. Seven or fewer lines hide the mask.
        if (lineCount > 7) {
            binding.scrollView.getLayoutParams().height = lineHeight * 7;
            binding.maskView.setVisibility(View.VISIBLE);
        } else {
            binding.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView() {
        setWidthScale(0.72f);
        View view = View.inflate(context, R.layout.dialog_app_update, null);
        view.setTag("layout/dialog_app_update_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        // The header is 72% of the screen width with a 0.57 aspect. A 1080 px screen gives
        // picWidth 777 and picHeight 442, which places the title 221 px down and the close area
        // 121 px down.
        int picWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.72f);
        int picHeight = (int) (picWidth * 0.57);
        binding.topLayout.getLayoutParams().height = picHeight;
        ((RelativeLayout.LayoutParams) binding.titleText.getLayoutParams()).setMargins(0, picHeight / 2, 0, 0);
        ((RelativeLayout.LayoutParams) binding.closeRL.getLayoutParams()).setMargins(0, (int) (picHeight * 0.2745), 0, 0);
        binding.closeRL.setOnClickListener((v) -> onCloseClick(v));
        // updateType 0 hides both the version line and the close area; any other value shows the
        // version name and size.
        if (updateInfo.updateType == 0) { // 强制更新
            binding.versionText.setVisibility(View.GONE);
            binding.titleText.setText("当前使用版本过低\n请升级最新版体验完整功能");
            binding.closeRL.setVisibility(View.GONE);
        } else {
            binding.versionText.setVisibility(View.VISIBLE);
            binding.titleText.setText("发现新版本");
            binding.versionText.setText(String.format("版本: %s (%sM)",
                    updateInfo.versionName, updateInfo.apkSize));
        }
        binding.contentText.setText(updateInfo.updateContent);
        applyLayout(lineCount, lineHeight);
        binding.scrollView.setOnScrollListener((v) -> onScrolled(v));
        binding.downloadProgress.setMax(100);
        binding.downloadProgress.setProgress(0);
        binding.dialogButton.setText("立即体验");
        binding.dialogButton.setOnClickListener((v) -> onTryClick(v));
        // 等布局完成后再计算可滚动距离
        handler.postDelayed(() -> {
            // Runs 500 ms after binding so the scroll views have been laid out and report their
            // final heights.
            updateScrollRange();
        }, 500);
    }

    /**
     * Fills the bar, switches the button to the install label and makes the button clickable.
     */
    public void onDownloadComplete(DownloadTask task) {
        binding.downloadProgress.setProgress(100);
        binding.dialogButton.setText("立即安装");
        binding.dialogButton.setClickable(true);
    }

    /**
     * Restores the initial button label; the progress bar is left where it was.
     */
    public void onDownloadCancelled(DownloadTask task) {
        binding.dialogButton.setText("立即体验");
    }

    public void onDownloadPaused(DownloadTask task) {
        binding.dialogButton.setText("继续下载");
        binding.dialogButton.setClickable(true);
    }

    /**
     * speedText replaces the button label on every update. On API 24 and above the bar animates to
     * the new value.
     */
    public void onDownloadProgress(int progress, String speedText) {
        binding.dialogButton.setText(speedText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.downloadProgress.setProgress(progress, true);
        } else {
            binding.downloadProgress.setProgress(progress);
        }
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * Must be called before onBind, which reads all three values.
     */
    public void setUpdateInfo(tagLoginInfor.tagUpdate updateInfo, int lineCount, int lineHeight) {
        this.updateInfo = updateInfo;
        this.lineCount = lineCount;
        this.lineHeight = lineHeight;
    }
}
