package com.fc.zhuanke.utils;

import android.content.Context;

import com.fc.tjlib.base.AppContext;

import java.io.InputStream;

import app.util.IoUtils;

/**
 * Loads the identifier SDK's certificate, the asset "<packageName>.cert.pem".
 */
public class OaidCertLoader {

    public interface PemCallback {
        /** code 0 with the PEM text, or a non-zero code with "" when there is none. */
        void onPemLoaded(int code, String pem);

        void onReady();
    }

    private final Context context;
    private final PemCallback callback;

    public OaidCertLoader(Context context, PemCallback callback) {
        this.context = context != null ? context : AppContext.getContext();
        this.callback = callback;
    }

    public void fetchPem() {
        InputStream in = null;
        try {
            in = context.getAssets().open(context.getPackageName() + ".cert.pem");
            callback.onPemLoaded(0, new String(IoUtils.readAll(in), "UTF-8"));
        } catch (Exception e) {
            callback.onPemLoaded(-1, "");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
