/*
 * Collects the screenshots and extra info a task requires and uploads them. start clears
 * LoginState.freshProcess and opens the page with a data extra. initData parses that extra into
 * model, and bindData builds one ViewChoicePicItem per JTNum and one ViewChoiceInforItem per
 * OtherInfo entry. onPickPic checks permissions and opens PicTaskFilterActivity with the slot
 * index as the request code, and onActivityResult hands the result back to that slot. checkSubmit
 * requires every slot filled and every info item valid; submit then uploads to an endpoint chosen
 * by model.from, and on success records the result, sends a message and closes the page.
 */
package com.fc.zhuanke.ui.aty.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.picViewer.PicInfo;
import com.fc.tjlib.picViewer.PicViewer;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.common.dialog.PermissionChecker;
import com.fc.zhuanke.model.tagChoicePicModel;
import com.fc.zhuanke.model.tagPic;
import com.fc.zhuanke.ui.aty.upload.PicUploadExecutor;
import com.fc.zhuanke.ui.aty.upload.UploadCallback;
import com.fc.zhuanke.ui.aty.pic.PicTaskFilterActivity;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.webview.util.PicTaskJumpManager;
import com.fc.zhuanke.webview.util.TaskJumpHelper;

import app.message.MessageDispatcher;
import app.toast.ToastHelper;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoicePicActivity extends ZKBaseActivity implements ChoicePicListener {
    private LinearLayout picList;
    private LinearLayout inforList;

    private TextView submitTip;
    private Button submitBtn;
    /**
     * Parsed from the data extra in initData. When it is null, bindData closes the page without
     * building any item.
     */
    private tagChoicePicModel model;
    //任务截图
    private ViewChoicePicItem[] picItems;
    //个人信息
    private ViewChoiceInforItem[] inforItems;
    /**
     * Set from submit() until the upload fails. While it is set, submit taps do nothing, touches on
     * LL are consumed and back is ignored. On success the page closes without resetting it.
     */
    private boolean submitting;

    private List<PicInfo> picInfos;
    /**
     * Created on the first showPicViewer call and reused afterwards. Back hides it before doing
     * anything else.
     */
    private PicViewer picViewer;

    public static void start(Activity activity, Bundle bundle) {
        // Cleared here so that bindData can close the page if it is set again before data is
        // requested.
        LoginState.freshProcess = false;
        Intent intent = new Intent();
        intent.setClass(activity, ChoicePicActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_ani_right_get_into, R.anim.activity_ani_stay);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only the intent extra is read here; savedInstanceState is not used.
        model = JsonUtils.fromJson(getIntent().getStringExtra("data"), tagChoicePicModel.class);
    }

    @Override
    public void afterInitViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_choice_pic;
    }

    @Override
    public void initViews() {
        ViewTitle title =  findViewById(R.id.title);
        title.setActivityAndTitle(this, "选择截图");
        title.setTitleBgColor(LoginState.statusBarColor);

        LinearLayout LL =  findViewById(R.id.LL);
        picList = findViewById(R.id.picList);
        inforList = findViewById(R.id.inforList);
        submitTip = findViewById(R.id.submitTip);
        submitBtn = findViewById(R.id.submit);
        submitBtn.setOnClickListener(this::checkSubmit);
        LL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return submitting;
            }
        });
    }

    @Override
    public void onBackPressedAction() {
        // An open viewer closes on back even during an upload. Otherwise back is ignored while
        // submitting.
        if (picViewer != null) {
            if (picViewer.hideIfShown()) {
                return;
            }
        }
        if (submitting) return;
        closeActivity();
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(this);
    }

    @Override
    public void bindData() {
        // Checked before model, so a set flag closes the page even when the data is valid.
        if (LoginState.freshProcess) {
            this.closeActivity();
            return;
        }
        if (model != null) {
            if (TextUtils.isEmpty(model.SubmitTip)) {
                submitTip.setVisibility(View.GONE);
            } else {
                // When SubmitTip is empty the tip view is hidden with GONE and takes no space.
                // Otherwise it is rendered as HTML.
                submitTip.setText(Html.fromHtml(model.SubmitTip));
            }
            // Holds only demo pictures that have a source and a positive size, so its indexes can
            // differ from slot indexes. That is why showPicViewer looks pictures up by url.
            picInfos = new ArrayList<>();
            if (model.JTNum > 0) {
                // One slot per JTNum. The slot index also becomes the request code used in
                // onPickPic and onActivityResult.
                picItems = new ViewChoicePicItem[model.JTNum];
                for (int i = 0; i < model.JTNum; i++) {
                    picItems[i] = new ViewChoicePicItem(getApplicationContext());
                    // An empty source is passed when the slot has no usable demo picture, e.g. a
                    // null entry, a missing Src, a zero High or Width, or a DemoPicList shorter
                    // than JTNum.
                    String tempSrc = "";
                    if (model.DemoPicList != null && model.DemoPicList.size() > i) {
                        tagPic demoPic = model.DemoPicList.get(i);
                        if (demoPic != null && !TextUtils.isEmpty(demoPic.Src) && demoPic.High > 0 && demoPic.Width > 0){
                            tempSrc = demoPic.Src;
                            PicInfo picInfo = new PicInfo();
                            picInfo.url = demoPic.Src;
                            picInfo.height = demoPic.High;
                            picInfo.width = demoPic.Width;
                            picInfos.add(picInfo);
                        }
                    }

                    picItems[i].setData(this,i, tempSrc);

                    picList.addView(picItems[i]);
                }
            } else {
                picList.setVisibility(View.GONE);
            }
            int length = 0;
            // A null or empty OtherInfo gives length 0, which hides the info list.
            if (model.OtherInfo != null && model.OtherInfo.size() > 0) {
                length = model.OtherInfo.size();
            }

            if (length > 0) {
                inforItems = new ViewChoiceInforItem[length];
                for (int i = 0; i < length; i++) {
                    inforItems[i] = new ViewChoiceInforItem(getApplicationContext());
                    inforItems[i].setData(model.OtherInfo.get(i));
                    inforList.addView(inforItems[i]);
                }
            } else {
                inforList.setVisibility(View.GONE);
            }
        } else {
            this.closeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes below the slot count are routed to a slot. Example: with 3 slots,
        // code 2 goes to the third slot, and code 3 reaches only super.
        if (picItems != null && requestCode < picItems.length) {
            picItems[requestCode].handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPickPic(final int position) {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        // A denied or cancelled check does nothing, and the slot stays empty.
        permissionChecker.check(new PermissionChecker.PermissionCallback() {

            @Override
            public void onSuccess() {
                ActivityNavigator.startForResult(ChoicePicActivity.this, PicTaskFilterActivity.class, position,null);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void checkSubmit(View v) {
        // The LL touch listener does not see taps that the button handles itself.
        if (submitting) return;
        if(picItems!=null){
            for(ViewChoicePicItem item:picItems){
                // The first empty slot stops the check with a toast. Info items are checked only
                // once all slots have pictures.
                if(!item.hasPic()){
                    ToastHelper.getInstance().showText("请先选择所有截图！",Toast.LENGTH_SHORT);
                    return ;
                }
            }
        }
        if (inforItems != null) {
            for (ViewChoiceInforItem inforItem : inforItems) {
                // The loop stops at the first item whose checkInput returns false, and nothing is
                // submitted.
                if (!inforItem.checkInput()) {
                    return;
                }
            }
        }

        submit();
    }

    private void onSubmitSuccess(JSONObject jsonObject) {
            // When from is 1, the response's Content string (empty when absent) goes to
            // PicTaskJumpManager and message 5 is sent. Any other from sets TaskJumpHelper's
            // result and sends message 6.
            if (model.from == 1) {
                String balance = jsonObject.optString("Content", "");
                PicTaskJumpManager.getInstance().setResult(1, balance);
                MessageDispatcher.getInstance().sendEmpty(5);
            } else {
                TaskJumpHelper.getInstance().setResult(1);
                MessageDispatcher.getInstance().sendEmpty(6);
            }
            this.closeActivity();
    }

    /**
     * 上报上传失败信息
     */
    private void reportUploadError(int errorCode, String message) {
        String url;
        // Picks the same endpoint as submit: from 1 uses jtUpload, 2 uses geUpload, and anything
        // else uses geUploadList.
        if (model.from == 1) {
            url = LoginState.apiBaseUrl + "jtUpload";
        } else if (model.from == 2) {
            url = LoginState.apiBaseUrl + "geUpload";
        }else{
            url = LoginState.apiBaseUrl + "geUploadList";
        }
        reportErrorData(url, message, errorCode);
    }

    private void submit() {
        // Marks the page busy and greys the button before the request is built. Only onFailure
        // undoes this.
        submitting = true;
        submitBtn.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        submitBtn.setText("提交截图中，请稍后");
        Map params = new HashMap<>();
        params.put("appId", model.IDTask);
        params.put("taskId", model.IDJT);
        // Seconds since the epoch, as a string. For example, 1700000000123 ms gives 1700000000.
        params.put("tokenTime", System.currentTimeMillis() / 1000 + "");
        params.put("conUsb", "0");
        if (model.from > 1) {
            //标识可以处理新ERR码大于-100的更改
            params.put("newVersion", "1");
        }

        List<String> filePathList = new ArrayList<>();
        if(picItems!=null){
            for(ViewChoicePicItem item:picItems){
                // One path per slot, in slot order. checkSubmit has already confirmed that every
                // slot has a picture.
                filePathList.add(item.getPicPath());
            }
        }

        JSONArray otherInfo = new JSONArray();
        if (inforItems != null && inforItems.length > 0) {
            for (ViewChoiceInforItem inforItem : inforItems) {
                otherInfo.put(inforItem.getInfo());
            }
        }

        // Always sent, as an empty JSON array when there are no info items.
        params.put("OtherInfo", otherInfo);
        String url;
        if (model.from == 1) {
            url = LoginState.apiBaseUrl + "jtUpload";
        } else if (model.from == 2) {
            url = LoginState.apiBaseUrl + "geUpload";
        }else{
            url = LoginState.apiBaseUrl + "geUploadList";
        }
        PicUploadExecutor.getInstance().uploadPics(params, filePathList, url, 0, 2, new UploadCallback() {
            @Override
            public void onProgress(int index, int requestType, int step) {

            }

            @Override
            public void onFailure(int index, int requestType, int errorCode, String message) {
                // Resets the button so the user can submit again, and reports the error code and
                // message against the same endpoint.
                submitting = false;
                submitBtn.setBackgroundResource(R.drawable.selector_shape_red);
                submitBtn.setText("提交失败，重新提交");
                ChoicePicActivity.this.reportUploadError(errorCode, message);
            }

            @Override
            public void onSuccess(int index, int requestType, Object response) {
                // The success response is cast to JSONObject and handed to onSubmitSuccess, which
                // closes the page.
                JSONObject jsonObject = (JSONObject) response;
                onSubmitSuccess(jsonObject);
            }
        });
    }

    public void showPicViewer(String imageSrc) {
        int index = 0;
        // Linear search by url. If nothing matches, the viewer falls back to the first picture.
        for (int len =  picInfos.size(); index < len; index++ ) {
            if(picInfos.get(index).url.equals(imageSrc))
                break;
        }
        // 未找到对应图片时从第一张开始显示
        if (index >= picInfos.size()) {
            index = 0;
        }

        // The viewer is built once with picInfos; later calls only turn it to the page found
        // above.
        if(picViewer==null){
            picViewer = new PicViewer(ChoicePicActivity.this,picInfos, index,LoginState.screenWidth,LoginState.screenHeight);
        } else {
            picViewer.showPage(index);
        }
    }

    @Override
    public void onShowExample(String imageSrc) {
        // Every example tap goes through showPicViewer, which finds the picture by its url.
        showPicViewer(imageSrc);
    }
}
