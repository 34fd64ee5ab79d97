/*
 * Lets the user crop an image and returns the result to the caller. onCreate reads the output size
 * and the source and output URIs from the extras. It decodes the source down-sampled to the screen
 * width, scales it, and hands it to Crop_Canvas together with the output size. The confirm button
 * takes the canvas's cropped bitmap and writes it as JPEG to the output URI. It then finishes with
 * RESULT_OK and that URI, while the rotate button only rotates the canvas.
 */
package com.fc.zhuanke.ui.aty.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.utils.AppHelper;

import java.io.IOException;
import java.io.OutputStream;

public class ImgCutActivity extends Activity {
	Crop_Canvas canvas;
	Button ensureButton, rotateButton;
	int outputX, outputY;
	Uri sourceUri, outputUri;

	/**
	 * Finishes with an empty Intent and RESULT_CANCELED; the back key and any exception while
	 * saving both end here.
	 */
	public void cancel() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_cut);
		canvas = findViewById(R.id.myCanvas);
		ensureButton = findViewById(R.id.cutEnsure);
		rotateButton = findViewById(R.id.cutRotate);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt yields 0 for a missing key, so the canvas then gets a 0 output size.
			outputX = bundle.getInt("outputX");
			outputY = bundle.getInt("outputY");
			sourceUri = bundle.getParcelable("resdata");
			outputUri = bundle.getParcelable("output");
			// The same LoginState.screenWidth value is passed to both the decode and the scale. If
			// decoding returns null, the canvas gets no bitmap.
			Bitmap bitmap = AppHelper.decodeSampledBitmap(sourceUri, LoginState.screenWidth);
			if (bitmap != null) {
				bitmap = AppHelper.scaleBitmap(bitmap, LoginState.screenWidth);
				canvas.setBitmap(bitmap, outputX, outputY);
			}
		}
		ensureButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cutEnsure:
				OutputStream outputStream = null;
				try {
					Bitmap croppedImage = canvas.getCroppedBitmap();
					// The crop is passed through AppHelper.scaleBitmap with 200 before it is
					// written.
					croppedImage = AppHelper.scaleBitmap(croppedImage, 200L);
					outputStream = getContentResolver().openOutputStream(outputUri);
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					// The stream is flushed and closed before setResult, so the file is complete
					// when the caller reads the returned URI.
					outputStream.flush();
					outputStream.close();
					croppedImage.recycle();
					Intent intentFromCropActivity = new Intent();
					intentFromCropActivity.setData(outputUri);
					setResult(RESULT_OK, intentFromCropActivity);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
					// The stream is null if opening it failed; otherwise it is closed here, and a
					// second IOException is only printed.
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					cancel();
				}
				break;
			case R.id.cutRotate:
				canvas.rotate();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			// Returning true consumes the key so the default back handling does not also run after
			// cancel().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
