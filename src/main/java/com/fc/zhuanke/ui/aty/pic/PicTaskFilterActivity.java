package com.fc.zhuanke.ui.aty.pic;

import android.content.Intent;
import android.media.ExifInterface;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagPicInfor;
import com.fc.zhuanke.ui.aty.upload.PicMonitorManager;
import com.fc.zhuanke.ui.view.ViewTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot picker of the screenshot tasks: a grid of the pictures in the task's screenshot
 * folders taken within its time limit (LoginState.taskTimeLimit, minutes; 0 = any time), newest
 * first. A tap returns RESULT_OK with "path" and "rotate" (EXIF degrees); back returns
 * RESULT_CANCELED.
 */
public class PicTaskFilterActivity extends ZKBaseActivity {
    private final List<tagPicInfor> pics = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic_filter;
    }

    @Override
    public void initViews() {
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "选择截图");
        title.setTitleBgColor(LoginState.statusBarColor);
    }

    @Override
    public void bindData() {
        // The task screens clear freshProcess before they open the picker; true means the process
        // was started anew under this screen and the task's folders and limit are gone.
        if (LoginState.freshProcess) {
            finish();
            return;
        }
        long since = LoginState.taskTimeLimit > 0 ? System.currentTimeMillis() - LoginState.taskTimeLimit * 60000L : 0;
        for (File file : PicMonitorManager.findScreenshots(since)) {
            tagPicInfor pic = new tagPicInfor();
            pic.path = file.getAbsolutePath();
            pic.rotate = readRotation(pic.path);
            pics.add(pic);
        }
        findViewById(R.id.emptyTip).setVisibility(pics.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView grid = findViewById(R.id.picGrid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        PicFilterAdapter adapter = new PicFilterAdapter(this);
        adapter.setNewData(pics);
        grid.setAdapter(adapter);
    }

    /**
     * Called by PicFilterAdapter when a picture is tapped.
     */
    public void selectIndex(int position) {
        if (position < 0 || position >= pics.size()) {
            return;
        }
        tagPicInfor pic = pics.get(position);
        setResult(RESULT_OK, new Intent().putExtra("path", pic.path).putExtra("rotate", pic.rotate));
        closeActivity();
    }

    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
