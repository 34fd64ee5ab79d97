package com.fc.zhuanke.ui.aty.taskmonitor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fc.zhuanke.utils.TimeUtil;

import sdk.common.core.image.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileHelper {

    /**
     * The name comes from server time in the form TMPIMG_yyyyMMdd_HHmmss.jpg, so two calls within
     * the same second return the same name.
     */
    public static String createTempFileName() {
        Date date = new Date(TimeUtil.nowMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'TMPIMG'_yyyyMMdd_HHmmss");
        String fileName = sdf.format(date);
        fileName += ".jpg";
        return fileName;
    }

    /**
     * Returns a new bitmap and does not change source. filter=true smooths the rotated pixels.
     */
    public static Bitmap rotateBitmap(int sourceAngle, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(sourceAngle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes to the ImageCache directory and returns the path, or null on any exception. maxKb is
     * in KB.
     */
    public static String saveBitmap(String name, Bitmap bitmap, int maxKb) {
        String path = ImageCache.getCacheDir() + "/" + name;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // lower the JPEG quality until the image fits into maxKb KB
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Integer division: with maxKb 100, up to 102399 bytes still passes. Quality drops by 5
            // from 100 on each pass.
            while (baos.toByteArray().length / 1024 > maxKb) {
                baos.reset();
                quality -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

            fout.write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

}
