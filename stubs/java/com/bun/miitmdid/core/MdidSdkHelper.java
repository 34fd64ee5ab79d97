// Stand-in for the MSA device-identifier SDK: this device does not support it. InitSdk returns the
// "device not supported" code and hands the listener a supplier that says so. No native library.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    /** InitSdk's result for a device the SDK does not support. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    /** Takes the app's certificate (PEM text); any non-empty text is accepted unchecked. */
    public static boolean InitCert(Context context, String certPem) {
        return certPem != null && !certPem.isEmpty();
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (listener != null) {
            listener.onSupport(new UnsupportedIds());
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static final class UnsupportedIds implements IdSupplier {
        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public boolean isLimited() {
            return false;
        }

        @Override
        public String getOAID() {
            return "";
        }

        @Override
        public String getVAID() {
            return "";
        }

        @Override
        public String getAAID() {
            return "";
        }
    }
}
