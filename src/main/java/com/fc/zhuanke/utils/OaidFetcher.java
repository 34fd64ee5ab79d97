/*
 * Obtains OAID, VAID and AAID through the MSA SDK and delivers at most one outcome per start,
 * always posted to the main thread. start loads a certificate once through OaidCertLoader, then
 * initSdk arms a three-second timeout and calls InitSdk. The outcome comes from InitSdk's return
 * code, from onSupport, from the timeout or from an exception. reportError and reportSuccess let
 * only the first outcome through by setting callbackDone under a lock. A successful OAID is saved
 * under "oaidLastGet" and reused when init returns code 1008616.
 */
package com.fc.zhuanke.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import app.util.SettingStore;

import com.fc.tjlib.base.AppContext;

public class OaidFetcher implements IIdentifierListener {
    /**
     * Codes 0 to 6 go to onOaidError; OaidProvider's helper path uses the same numbers, and
     * DeviceInfo negates them into its status.
     */
    private final int ERR_UNSUPPORTED = 0;
    private final int ERR_CONFIG = 1;
    private final int ERR_CALL = 2;

    private final int ERR_TIMEOUT = 3;
    private final int ERR_EXCEPTION = 4;
    private final int ERR_CERT = 5;
    private final int ERR_UNKNOWN = 6;

    private final Handler handler;
    private final OaidCallback listener;
    /**
     * Reset by start; once set, every later outcome, including the timeout, is dropped.
     */
    private boolean callbackDone;
    /**
     * Stays false after a failed InitCert, so the next start loads the certificate again.
     */
    private boolean certInitialized = false;

    private final Object lock = new Object();

    public OaidFetcher(OaidCallback callback) {
        // The native library must be loaded before any MdidSdkHelper call. Where it is not
        // shipped, the SDK answers through its callbacks without it.
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            Log.w("oaid", "msaoaidsec not loaded: " + e);
        }
        listener = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    private void initSdk() {
        // Armed before init and never removed; if another outcome has already been reported,
        // callbackDone makes it a no-op.
        handler.postDelayed(this::onTimeout, 3 * 1000);
        try {
            int ret = MdidSdkHelper.InitSdk(AppContext.getContext(), true, this);
            // result codes returned by the MSA SDK init
            switch (ret) {
                case 1008611:
                case 1008612:
                    reportError(ERR_UNSUPPORTED, "设备不支持获取OAID");
                    break;
                case 1008613:
                    reportError(ERR_CONFIG, "OAID加载配置文件失败");
                    break;
                case 1008615:
                    reportError(ERR_CALL, "OAID接口调用失败");
                    break;
                case 1008616:
                    // Falls back to the last saved OAID, reported with empty VAID and AAID and
                    // limited false.
                    String oaid = SettingStore.getInstance().getString("oaidLastGet", "");
                    if (TextUtils.isEmpty(oaid))
                        reportError(ERR_CERT, "OAID证书错误");
                    else
                        reportSuccess(oaid, "", "", false);
                    break;
                // Other return codes report nothing here and leave the result to onSupport or the
                // timeout.
                default:
                    break;
            }
        } catch (Exception e) {
            reportError(ERR_EXCEPTION, "OAID获取发生异常错误");
        }
    }

    private void onTimeout() {
        reportError(ERR_TIMEOUT, "OAID获取超时,请稍后重试");
    }

    private void dispatchError(int code, String message) {
        listener.onOaidError(code, message);
    }

    private void dispatchSuccess(String oaid, String vaid, String aaid, boolean limited) {
        listener.onOaidSuccess(oaid, vaid, aaid, limited);
    }

    private void reportError(int code, String message) {
        // The unlocked read skips the lock once an outcome exists, and the second check inside the
        // lock stops two racing threads from both dispatching.
        if (callbackDone) return;
        synchronized (lock) {
            if (!callbackDone) {
                callbackDone = true;
                if (listener != null) {
                    handler.post(() -> dispatchError(code, message));
                }
            }
        }
    }

    private void reportSuccess(String oaid, String vaid, String aaid, boolean limited) {
        if (callbackDone) return;
        synchronized (lock) {
            if (!callbackDone) {
                callbackDone = true;
                if (listener != null) {
                    // The OAID is saved only when a listener exists, since it shares the null
                    // check with dispatch.
                    SettingStore.getInstance().putString("oaidLastGet", oaid);
                    handler.post(() -> dispatchSuccess(oaid, vaid, aaid, limited));
                }
            }
        }
    }

    /**
     * Only the callbackDone flag is reset, so starting again re-arms a single outcome.
     */
    public void start(Context context) {
        callbackDone = false;
        if (!certInitialized)
            new OaidCertLoader(null, new OaidCertLoader.PemCallback() {
                @Override
                public void onPemLoaded(int code, String pem) {
                    certInitialized = MdidSdkHelper.InitCert(context, pem);
                    if (!certInitialized) {
                        Log.w("oaid", "getDeviceIds: cert init failed");
                    }
                    initSdk();
                }

                @Override
                public void onReady() {

                }
            }).fetchPem();
        else
            initSdk();
    }

    @Override
    public void onSupport(IdSupplier ids) {
        // A null supplier reports nothing, and the pending timeout then ends the attempt.
        if (ids != null) {
            boolean support = ids.isSupported();
            boolean limit = ids.isLimited();
            String oaid = ids.getOAID();
            String vaid = ids.getVAID();
            String aaid = ids.getAAID();
            String sLog = "support: " + (support ? "true" : "false") + "\n" +
                    "limit: " + (limit ? "true" : "false") + "\n" + "OAID: " + oaid + "\n" +
                    "VAID: " + vaid + "\n" + "AAID: " + aaid + "\n";
            Log.e("oaid", "onSupport: ids: \n" + sLog);
            if (support) {
                reportSuccess(oaid, vaid, aaid, limit);
            } else {
                reportError(ERR_UNSUPPORTED, "设备不支持获取OAID");
            }

        }
    }


    public interface OaidCallback {
        void onOaidSuccess(String oaid, String vaid, String aaid, boolean limited);

        void onOaidError(int code, String message);
    }
}
