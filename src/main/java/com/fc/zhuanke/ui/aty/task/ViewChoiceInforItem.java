/*
 * One labelled text field that setData fills from a tagPicExtraInfor with its label, hint and
 * optional length limit. checkInput rejects trimmed input that is empty or fails the optional
 * regex Rule, toasting Alter, and getInfo returns the trimmed text. setData must run before
 * checkInput, which reads info.
 */
package com.fc.zhuanke.ui.aty.task;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.model.tagPicExtraInfor;

import app.toast.ToastHelper;

import java.util.regex.Pattern;

/**
 * 带标签的信息输入项
 */
public class ViewChoiceInforItem extends LinearLayout {
    private TextView labelView;
    private EditText inputView;

    private tagPicExtraInfor info;

    public ViewChoiceInforItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_infolist_item, this);
        bindViews();
    }

    private void bindViews() {
        labelView = findViewById(R.id.label);
        inputView = findViewById(R.id.edit);
    }

    public boolean checkInput() {
        String input = inputView.getEditableText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastHelper.getInstance().showText(info.Alter, Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(info.Rule)) {
            return true;
        }
        // matches() requires the whole input to fit Rule; for example, a Rule of \d{11} accepts
        // exactly 11 digits and nothing more.
        if (Pattern.compile(info.Rule).matcher(input).matches()) {
            return true;
        }
        ToastHelper.getInstance().showText(info.Alter, Toast.LENGTH_SHORT);
        return false;
    }

    public String getInfo() {
        // Trimmed the same way as in checkInput, so the text returned is the text that was
        // checked.
        return inputView.getEditableText().toString().trim();
    }

    public void setData(tagPicExtraInfor data) {
        info = data;
        labelView.setText(data.Name);
        inputView.setHint(data.Tips);
        // A CharLimit of 0 or less adds no length filter.
        if (data.CharLimit > 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(data.CharLimit)});
        }
    }
}
