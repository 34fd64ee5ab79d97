package com.fc.zhuanke;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.CheckDialogBindingImpl;
import com.fc.zhuanke.binding.ConfirmDialogBindingImpl;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Test stand-in for the app's mapper, which the data-binding runtime loads by this name: the app's
 * own DataBinderMapperImpl waits for TitleBindingImpl and WebPageBinding (core cycle). It maps
 * only the dialog layouts the tests show. Delete it once the app's mapper compiles; until then it
 * refuses to run beside it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() throws IOException {
        Set<String> copies = new HashSet<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("com/fc/zhuanke/DataBinderMapperImpl.class"))) {
            copies.add(url.toString());
        }
        if (copies.size() > 1) {
            throw new IllegalStateException("com.fc.zhuanke.DataBinderMapperImpl compiles in src/main now: delete the test stand-in");
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.dialog_btn_two) {
            return new ConfirmDialogBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.dialog_checkbox_onebtn) {
            return new CheckDialogBindingImpl(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/dialog_btn_two_0".equals(tag)) {
            return R.layout.dialog_btn_two;
        }
        if ("layout/dialog_checkbox_onebtn_0".equals(tag)) {
            return R.layout.dialog_checkbox_onebtn;
        }
        return 0;
    }
}
