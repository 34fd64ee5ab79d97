/*
 * A list row with two equal boxes: an example image on one side and the user's chosen picture on
 * the other. setData stores the listener, the row position and the example URL, then loads the
 * example asynchronously or shows a no-example message. Tapping the picture box sends the position
 * to the listener so the host can start a picker. The host passes the result back through
 * handleActivityResult, which decodes, rotates and saves the picture as a temporary file. The
 * saved path is read through getPicPath and hasPic. setData must run before any tap, because both
 * click handlers call the listener directly.
 */
package com.fc.zhuanke.ui.aty.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;

import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import sdk.common.core.util.BitmapUtils;
import app.util.LogUtils;
import app.toast.ToastHelper;

public class ViewChoicePicItem extends LinearLayout {
    private RelativeLayout exampleLayout,picLayout;
    private ImageView examplePic,picImage,flagImage,openIcon;
    private ChoicePicListener listener;
    /**
     * The position set by setData also serves as the request code that handleActivityResult
     * matches. Each row therefore reacts only to its own picker result.
     */
    private int position;
    /**
     * lastPicPath holds the source path of the last accepted choice, and picPath holds the saved
     * temporary copy of that choice.
     */
    private String exampleUrl,picPath,lastPicPath;
    private TextView exampleLoadingText;

    public ViewChoicePicItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_piclist_item, this);
        initViews();
    }

    /**
     * sampleSize 0 decodes at full size, and a positive value is passed to decodeFileSampled. A
     * negative value yields null. angle -1 means no rotation is known: landscape bitmaps turn 90
     * degrees, portrait ones stay as they are, and square ones keep -1 and are not rotated.
     */
    private Bitmap decodeBitmap(String path,int sampleSize,int angle){
        Bitmap bitmap=null;
        if(sampleSize==0){
            bitmap=BitmapUtils.decodeFile(path);
        }else if(sampleSize>0){
            bitmap=BitmapUtils.decodeFileSampled(path,sampleSize);
        }

        if(bitmap != null) {
            if(angle==-1) {
                //no information let decide
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                if (w > h) {
                    angle = 90;
                }
                if (h > w) {
                    angle = 0;
                }
            }
            // An angle supplied by the picker is applied as given, so "rotate" 180 turns even a
            // portrait bitmap. 0 and a square's -1 leave the bitmap unrotated.
            if(angle>0){
                bitmap= ImageFileHelper.rotateBitmap(angle,bitmap);
            }
        }

        return bitmap;
    }

    private void initViews(){
        exampleLayout=findViewById(R.id.exampleRL);
        picLayout=findViewById(R.id.picRL);
        flagImage=findViewById(R.id.flag);
        examplePic=findViewById(R.id.exPic);
        picImage=findViewById(R.id.pic);
        openIcon=findViewById(R.id.open);
        exampleLoadingText=findViewById(R.id.exPicLoading);

        // Both boxes are half of maxWidth wide and three quarters of it tall. With screenWidth 1080
        // and 75dp at 225px, maxWidth is 855, giving boxes of 427 by 641.
        int maxWidth=LoginState.screenWidth-DensityUtil.dp2px(75.0F);
        int imageWidth=maxWidth/2;
        int imageHeight=(int)(maxWidth*0.75);

        LayoutParams exampleLayoutParams= (LayoutParams) exampleLayout.getLayoutParams();
        exampleLayoutParams.width=imageWidth;
        exampleLayoutParams.height=imageHeight;
        exampleLayout.setLayoutParams(exampleLayoutParams);

        LayoutParams picLayoutParams= (LayoutParams) picLayout.getLayoutParams();
        picLayoutParams.width=imageWidth;
        picLayoutParams.height=imageHeight;
        picLayout.setLayoutParams(picLayoutParams);


        // The handlers read listener and position when the tap happens, so a later setData call
        // also takes effect on clicks.
        picLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPickPic(position);
            }
        });
        exampleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no example URL the box does nothing when tapped. This matches the
                // no-example text set in setData.
                if(!TextUtils.isEmpty(exampleUrl)){
                    listener.onShowExample(exampleUrl);
                }
            }
        });
    }

    private String saveScreenshot(Bitmap bitmap){
        // The saved file's path is returned, and setChoicePic treats an empty result as a failed
        // save.
        return ImageFileHelper.saveBitmap(ImageFileHelper.createTempFileName(), bitmap, LoginState.screenHeight>1280?200:100);
    }

    private void setChoicePic(String path,int angle){
        // Choosing the same source path again is ignored, so no second decode or temporary file is
        // made. The check compares source paths, not the saved copy.
        if(!TextUtils.isEmpty(lastPicPath)&&lastPicPath.equals(path)){
            LogUtils.info("tag", "choice same pic ");
            return;
        }

        // Sample size 2 goes to decodeFileSampled, so the preview and the saved file come from the
        // reduced bitmap.
        Bitmap bitmap=decodeBitmap(path,2,angle);
        if(bitmap!=null){
            // picPath changes only on a successful save, so a failed save keeps the earlier
            // picture, which still shows.
            String savedPath=saveScreenshot(bitmap);
            if(!TextUtils.isEmpty(savedPath)){
                picPath=savedPath;
                lastPicPath=path;
                // The open icon is hidden once a picture fills the box.
                openIcon.setVisibility(INVISIBLE);
                picImage.setImageBitmap(bitmap);
            }else{
                ToastHelper.getInstance().showText("保存截图失败，请重新选择",Toast.LENGTH_SHORT);
            }
        }else{
            ToastHelper.getInstance().showText("获取截图失败，请重新选择",Toast.LENGTH_SHORT);
        }
    }

    public String getPicPath(){
        return picPath;
    }

    public boolean hasPic(){
        return !TextUtils.isEmpty(picPath);
    }


    /**
     * Only RESULT_OK results whose requestCode equals this row's position are handled. The host
     * can therefore pass every result to every row. The extras must hold "path". A missing
     * "rotate" reads as 0 through Bundle.getInt, so no rotation happens.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode==position){
                String path=data.getExtras().getString("path");
                if(!TextUtils.isEmpty(path)){
                    setChoicePic(path, data.getExtras().getInt("rotate"));
                }
            }
        }
    }

    public void setData(ChoicePicListener picListener,int position,String exPicUrl){
        this.listener=picListener;
        this.position=position;
        this.exampleUrl=exPicUrl;
        // An empty URL gives the same state as a failed load: the no-example text shows and the
        // flag is hidden.
        if(!TextUtils.isEmpty(exPicUrl)){
            exampleLoadingText.setText("示例图加载中");
            ImageCache.loadImage(exPicUrl, examplePic, new ImageLoadCallback() {
                @Override
                public void onLoadFailed(String url, View view, String reason) {
                    exampleLoadingText.setText("暂无示例图");
                    flagImage.setVisibility(INVISIBLE);
                }

                @Override
                public void onLoadComplete(String url, View view, Bitmap bitmap) {
                    // A successful load clears the loading text so only the image remains.
                    exampleLoadingText.setText("");
                    examplePic.setImageBitmap(bitmap);
                }
            });
        }else{
            exampleLoadingText.setText("暂无示例图");
            flagImage.setVisibility(INVISIBLE);
        }
    }
}
