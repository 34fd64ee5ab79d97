/*
 * An overlay that previews a captured screenshot beside an optional example and lets the user
 * submit it or cancel. The constructor inflates the layout into this view, attaches it to the
 * activity's content and swallows touches so the screen below cannot be used. setData supplies the
 * shot bitmap, the file path, the ids and the USB state, then shows the view. Submitting uploads
 * the file to the geUpload endpoint for shotType 5 or 6 and to jtUpload otherwise. Success hides
 * the view, reports the result to the matching jump helper and closes the activity. Failure
 * re-enables the buttons and reports the error, and dismiss deletes the shot file.
 */
package com.fc.zhuanke.ui.aty.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.tagPic;
import com.fc.zhuanke.ui.aty.upload.PicUploadExecutor;
import com.fc.zhuanke.ui.aty.upload.UploadCallback;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.fc.zhuanke.webview.util.PicTaskJumpManager;

import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewShotSuccess extends RelativeLayout {
    private ZKBaseActivity activity;
    private final String content;
    private ImageView exampleImage,shotImage;
    private Button dialogButton,submitButton;
    private final tagPic tagPicInfo;
    private String taskId,appId;
    private int usbType,shotType;
    private boolean added;

    public ViewShotSuccess(ZKBaseActivity activity, String content, tagPic tagPicInfo) {
        super(activity);
        this.activity=activity;
        this.tagPicInfo=tagPicInfo;
        this.content=content;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.dialog_notitle_onebtn_shotsuccess, this);
        if(!added) {
            added=true;
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            this.activity.addContentView(layout, layoutParams);
        }

        // Consuming every touch on the root blocks the screen underneath. Unlike the example
        // overlay, tapping the background does not dismiss this view.
        layout.findViewById(R.id.rl).setOnTouchListener((v, event) -> true);

        initViews();
    }

    private void initViews(){

        TextView contentText=findViewById(R.id.dialog_content);
        RelativeLayout exampleLayout=findViewById(R.id.exampleRL);
        exampleImage=findViewById(R.id.exampleImage);
        shotImage=findViewById(R.id.shotPic);
        dialogButton=findViewById(R.id.dialog_btn);
        submitButton=findViewById(R.id.submit);


        if(TextUtils.isEmpty(content)){
            contentText.setVisibility(GONE);
        }else{
            // The content string is rendered as HTML.
            contentText.setText(Html.fromHtml(content));
        }
        int maxWidth=LoginState.screenWidth-DensityUtil.dp2px(75.0F);
        // An example counts as valid only with an http-prefixed source and positive width and
        // height. Otherwise the whole example box is hidden.
        if(tagPicInfo==null||TextUtils.isEmpty(tagPicInfo.Src)
                ||tagPicInfo.High<=0||tagPicInfo.Width<=0
                ||!tagPicInfo.Src.startsWith("http")){
            //not valid example
            exampleLayout.setVisibility(GONE);
        }else{
            ViewGroup.LayoutParams layoutParams= exampleLayout.getLayoutParams();
            layoutParams.width=maxWidth/2;
            // The box is half of maxWidth wide and five sixths of it tall. For example, maxWidth
            // 855 gives 427 by 712.
            layoutParams.height=maxWidth*5/6;
            exampleLayout.setLayoutParams(layoutParams);
            ImageCache.loadImage(tagPicInfo.Src, exampleImage, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(String url, View view, String reason) {

                }

                @Override
                public void onLoadComplete(String url, View view, Bitmap loadedImage) {
                    exampleImage.setImageBitmap(loadedImage);
                }
            });
        }

        // The shot preview gets the same size whether or not the example is shown.
        ViewGroup.LayoutParams layoutParams= shotImage.getLayoutParams();
        layoutParams.width=maxWidth/2;
        layoutParams.height=maxWidth*5/6;
        shotImage.setLayoutParams(layoutParams);


        dialogButton.setOnClickListener(v -> onDialogButtonClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));

    }

    private void onDialogButtonClick(View v) {
        dismiss();
    }

    private void onSubmitClick(View v) {
        // Both buttons stay disabled while the upload runs. Only onFailure enables them again;
        // success dismisses the view instead.
        dialogButton.setClickable(false);
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        submitButton.setText("提交截图中，请稍后");
        submitShot();
    }

    /**
     * The endpoint is chosen by the same shotType rule as submitShot, so the error is reported
     * against the URL that was used.
     */
    private void reportUploadError(String message,int code){
        String url;
        if(shotType==5||shotType==6){
            url=LoginState.apiBaseUrl+"geUpload";
        }else {
            url = LoginState.apiBaseUrl + "jtUpload";
        }
        activity.reportErrorData(url, message, code);
    }

    public boolean isShowing(){
        return getVisibility()==VISIBLE;
    }

    /**
     * dismiss runs first, which deletes the shot file and starts the exit animation. The result is
     * then reported and the activity closed.
     */
    public void handleUploadResult(JSONObject result) {
        dismiss();
        if(shotType==5||shotType==6){
            TaskJumpHelper.getInstance().setResultWithCplId(1, null);
        }else{
            // The response's "Content" field is forwarded, or an empty string when it is absent.
            PicTaskJumpManager.getInstance().setResult(1, result.optString("Content", ""));
        }
        activity.closeActivity();
    }

    /**
     * This must run before a submit, because submitShot and dismiss read shotPath and the ids
     * stored here.
     */
    public void setData(int shotType, Bitmap bitmap, String shotPath, String appId, String taskId, int usbType) {
        this.shotType=shotType;
        this.shotPath=shotPath;
        this.appId=appId;
        this.taskId=taskId;
        this.usbType=usbType;
        shotImage.setImageBitmap(bitmap);
        setVisibility(VISIBLE);
    }

    private String shotPath;
    private long tokenTime;
    public void submitShot() {
        // tokenTime is set in seconds on the first submit and kept for later attempts. A retry
        // after failure therefore sends the same value.
        if(tokenTime==0){
            tokenTime=System.currentTimeMillis()/1000;
        }
        Map<String,String> param=new HashMap<>();
        param.put("appId",appId);
        param.put("taskId",taskId);
        param.put("tokenTime",tokenTime+"");

        // Only usbType 2 sends conUsb "1", and every other value sends "0".
        if(usbType==2){
            param.put("conUsb","1");
        }else{
            param.put("conUsb","0");
        }

        List<String> picList=new ArrayList<>();
        picList.add(shotPath);
        String uploadUrl;
        // shotType 5 or 6 also adds newVersion "1" and uses geUpload.
        if(shotType==5||shotType==6){
            param.put("newVersion","1");
            uploadUrl=LoginState.apiBaseUrl+"geUpload";
        }else {
            uploadUrl = LoginState.apiBaseUrl + "jtUpload";
        }

        // The list holds the single shot file.
        PicUploadExecutor.getInstance().uploadPics(param, picList, uploadUrl,0, 2,
                new UploadCallback() {
            @Override
            public void onFailure(int index, int type, int code, String msg) {
                // Restoring clickability and the red background lets the user retry, and the retry
                // reuses the stored tokenTime.
                dialogButton.setClickable(true);
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.drawable.selector_shape_red);
                submitButton.setText("提交失败，重新提交");
                reportUploadError(msg,code);
            }

            @Override
            public void onSuccess(int index, int type, Object response) {
                // A successful response is expected to be a JSONObject.
                JSONObject json=(JSONObject)response;
                handleUploadResult(json);
            }

            @Override
            public void onProgress(int index, int type, int step) {

            }
        });

    }

    public void dismiss(){
        try {
            // Both buttons lead here, so cancelling also deletes the shot. A null shotPath makes
            // the File constructor throw, which the catch absorbs, and the animation still runs.
            File file = new File(shotPath);
            if(file.exists()){
                file.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        final Animation anim=  AnimationUtils.loadAnimation(
                getContext(), R.anim.activity_zoom_out);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only when the animation ends, so isShowing stays true
                // until then.
                setVisibility(GONE);
            }
        });
        startAnimation(anim);
    }
}
