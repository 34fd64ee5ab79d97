/*
 * Two loaders share one bitmap cache, a three-thread pool and a disk folder whose files are named
 * by URL digest. load and exists only read memory and disk. download fills the disk in the
 * background. loadImage decodes a sized, rotated copy off the main thread, fetching remote
 * pictures first. The cache keys differ: load uses the plain URL while loadImage adds size and
 * rotation, so neither hits the other's entries.
 */
package sdk.common.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.fc.tjlib.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.IoUtils;
import sdk.common.core.app.CipherUtils;
import sdk.common.core.image.listener.ImageLoadCallback;

/**
 * Loads pictures by URL or file path: memory cache first, then the disk cache, then HTTP, off the
 * main thread. The callback runs on the main thread; the caller sets the bitmap itself.
 */
public class ImageCache {
    /**
     * The budget is an eighth of the heap in bytes, and sizeOf also counts bytes. With a 256 MB
     * heap, 32 MB of bitmaps stay cached before the least recently used are dropped.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getCacheDir() {
        File base = AppContext.getContext().getExternalCacheDir();
        // Falls back to the internal cache when external storage is unavailable. The folder is
        // recreated on each call if it was removed.
        File dir = new File(base != null ? base : AppContext.getContext().getCacheDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static boolean isRemote(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static File diskFile(String url) {
        // The MD5 hex digest gives every URL a 32-character file name.
        return new File(getCacheDir(), CipherUtils.md5(url));
    }

    /** True when the picture of url is on disk. */
    public static boolean exists(String url) {
        return url != null && diskFile(url).exists();
    }

    /** The cached picture of url, or null; never touches the network. */
    public static Bitmap load(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap == null && exists(url)) {
            bitmap = BitmapFactory.decodeFile(diskFile(url).getAbsolutePath());
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** Fetches url into the disk cache in the background. */
    public static void download(String url) {
        if (url != null && isRemote(url) && !exists(url)) {
            executor.execute(() -> fetch(url));
        }
    }

    private static boolean fetch(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        // Writing to a temporary file and then renaming it keeps exists from seeing a half-written
        // picture.
        File tmp = new File(diskFile(url).getAbsolutePath() + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status but 200 fails before the temporary file is created.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closed before the rename so all bytes are on disk; closing it again in the finally
            // block has no further effect.
            out.close();
            return tmp.renameTo(diskFile(url));
        } catch (Exception e) {
            tmp.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void loadImage(String urlOrPath, View view, ImageLoadCallback cb) {
        loadImage(urlOrPath, view, 0, 0, cb);
    }

    /**
     * reqSizePx above 0 decodes a smaller copy of about that size; rotateDeg turns the picture.
     */
    public static void loadImage(String urlOrPath, View view, int reqSizePx, int rotateDeg, ImageLoadCallback cb) {
        // This failure, like a memory hit below, calls back at once on the caller's thread rather
        // than through mainHandler.
        if (urlOrPath == null || urlOrPath.isEmpty()) {
            cb.onLoadFailed(urlOrPath, view, "empty url");
            return;
        }
        String key = urlOrPath + "#" + reqSizePx + "#" + rotateDeg;
        Bitmap cached = memory.get(key);
        if (cached != null) {
            cb.onLoadComplete(urlOrPath, view, cached);
            return;
        }
        executor.execute(() -> {
            String path = urlOrPath;
            if (isRemote(urlOrPath)) {
                path = diskFile(urlOrPath).getAbsolutePath();
                // A picture already on disk is not fetched again. Paths that are not http or https
                // are decoded as local files.
                if (!exists(urlOrPath) && !fetch(urlOrPath)) {
                    mainHandler.post(() -> cb.onLoadFailed(urlOrPath, view, "download failed"));
                    return;
                }
            }
            Bitmap bitmap = decode(path, reqSizePx, rotateDeg);
            if (bitmap == null) {
                mainHandler.post(() -> cb.onLoadFailed(urlOrPath, view, "decode failed"));
                return;
            }
            // Cached under the size-and-rotation key, and only after a successful decode.
            memory.put(key, bitmap);
            mainHandler.post(() -> cb.onLoadComplete(urlOrPath, view, bitmap));
        });
    }

    private static Bitmap decode(String path, int reqSizePx, int rotateDeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqSizePx > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while the shorter side still reaches reqSizePx. For 4000 by 3000
            // with 500, the halved side goes 1500, then 750, then 375 falls short, so sample 4
            // decodes 1000 by 750. When the bounds read fails, the sizes are -1 and sample stays
            // 1.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= reqSizePx) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds so that the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Multiples of 360, negative ones included, skip the rotation.
        if (bitmap != null && rotateDeg % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDeg);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
