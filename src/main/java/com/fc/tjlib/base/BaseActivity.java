package com.fc.tjlib.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the screen hooks in a fixed order inside onCreate: initData, the layout, setStatusBar,
 * initViews, afterInitViews, bindData. Back goes to onBackPressedAction, destroy to releaseResources.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        initData(savedInstanceState);
        int id = getLayoutId();
        // 0: the subclass has already set its content
        if (id != 0) {
            setContentView(id);
        }
        setStatusBar();
        initViews();
        afterInitViews();
        bindData();
    }

    public void initData(Bundle savedInstanceState) {
    }

    public int getLayoutId() {
        return 0;
    }

    public void setStatusBar() {
    }

    public void initViews() {
    }

    public void afterInitViews() {
    }

    public void bindData() {
    }

    public void onBackPressedAction() {
        closeActivity();
    }

    public void closeActivity() {
        finish();
    }

    public void releaseResources() {
    }

    @Override
    public void onBackPressed() {
        onBackPressedAction();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        ActivityStack.pop(this);
        super.onDestroy();
    }
}
