/*
 * Exposes eleven views of the large-task dialog, among them title, content, score, rmb, task name,
 * a button with its container, two images and the gold row, as public final fields. A subclass
 * finds these views in the layout and hands them to the constructor once.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LargeTaskDialogBaseBinding extends ViewDataBinding {
    @NonNull
    public final Button btn;
    @NonNull
    public final LinearLayout btnContainer;
    @NonNull
    public final TextView content;
    @NonNull
    public final RelativeLayout largeTask;
    @NonNull
    public final TextView largeTaskName;
    @NonNull
    public final TextView rmb;
    @NonNull
    public final TextView score;
    @NonNull
    public final TextView title;
    @NonNull
    public final LinearLayout gold;
    @NonNull
    public final ImageView image1;
    @NonNull
    public final ImageView image2;
    /**
     * Arguments arrive in this parameter order, not in the subclass's slot order; several are
     * TextView or LinearLayout, so two swapped arguments of the same type would compile and
     * quietly bind the wrong view, for example rmb and score.
     */
    protected LargeTaskDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btn, LinearLayout btnContainer, TextView content, RelativeLayout largeTask, TextView largeTaskName, TextView rmb, TextView score, TextView title, LinearLayout gold, ImageView image1, ImageView image2
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btn = btn;
        this.btnContainer = btnContainer;
        this.content = content;
        this.largeTask = largeTask;
        this.largeTaskName = largeTaskName;
        this.rmb = rmb;
        this.score = score;
        this.title = title;
        this.gold = gold;
        this.image1 = image1;
        this.image2 = image2;
    }
}
