/*
 * Bitmap helpers: decode from a file, at a sample size or from Base64, and write a bitmap to a
 * file. Failures become null or an empty string.
 */
package sdk.common.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import app.util.IoUtils;

public class BitmapUtils {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes at 1/inSampleSize of the full width and height. */
    public static Bitmap decodeFileSampled(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds this down to a power of two and treats 1 or less as 1. A value of 4
        // gives a quarter of each side and a sixteenth of the pixels.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBase64(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the bitmap to path; answers the path, or "" when it could not be written. */
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality is 100; PNG ignores it because PNG is lossless.
            return bitmap.compress(format, 100, out) ? path : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
