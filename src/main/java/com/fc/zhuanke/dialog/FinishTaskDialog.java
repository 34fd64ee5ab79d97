/*
 * Shows a task-completion notice built from three parts: a formatted line from the task name and
 * reward, an optional score line and an optional HTML row. Both the main button and that row
 * dismiss the dialog and then call onConfirm. setTaskInfo must run before onBind, which reads
 * every field it sets.
 */
package com.fc.zhuanke.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.LargeTaskDialogBaseBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

public class FinishTaskDialog extends BaseDialog<FinishTaskDialog> {
    private DialogCallback listener;
    private String taskName;
    private String taskReward;
    private String title;
    private String score;
    private LargeTaskDialogBaseBinding binding;
    private String content;

    public FinishTaskDialog(Context context) {
        super(context);
    }

    /**
     * Dismisses first, then notifies the listener.
     */
    private void onConfirmClick(View view) {
        cancel();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public View onCreateView() {
        setWidthScale(0.72f);
        View view = View.inflate(context, R.layout.dialog_onebtn_finishtask, null);
        view.setTag("layout/dialog_onebtn_finishtask_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        binding.title.setTextColor(context.getResources().getColor(R.color.red));
        // The title argument is shown in the rmb view; the title view itself only has its colour
        // set here.
        binding.rmb.setText(title);

        if (TextUtils.isEmpty(score)) {
            binding.score.setVisibility(View.GONE);
        } else {
            // score must parse as a float, or Float.parseFloat throws from onBind. Whole values
            // lose their decimals, so "3.0" is rewritten into the field as "3" while "2.5" stays.
            // Zero or a negative value hides the line.
            float value = Float.parseFloat( score);
            if (value > 0){
                int whole = (int) value;
                if (value == whole){
                    score = whole + "";
                }
                binding.score.setVisibility(View.VISIBLE);
                binding.score.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.finish_score), score)));
            }else {
                binding.score.setVisibility(View.GONE);
            }
        }

        // When content is non-empty, the extra row appears, the button container loses its padding
        // and content is rendered as HTML. Tapping the row then does the same as the main button.
        if (!TextUtils.isEmpty(content)) {
            binding.largeTask.setVisibility(View.VISIBLE);
            binding.btnContainer.setPadding(0, 0, 0, 0);
            binding.largeTaskName.setText(Html.fromHtml(content));
            binding.largeTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }

        // The task name and reward fill the two slots of the finish_task string resource.
        binding.content.setText(String.format(context.getResources().getString(R.string.finish_task), taskName, taskReward));
        binding.btn.setOnClickListener((v) -> onConfirmClick(v));
    }

    /**
     * @param taskName   任务名称
     * @param taskReward 任务奖励
     */
    public void setTaskInfo(String taskName, String taskReward, String title, String score, String content) {
        this.taskName = taskName;
        this.taskReward = taskReward;
        this.title = title;
        this.score = score;

        this.content = content;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }
}
