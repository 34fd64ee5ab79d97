/*
 * Chooses between two OAID sources by mode and turns both into one callback shape. Mode 1 uses
 * OaidFetcher and reports source 2. Any other mode uses OAIDHelper, passes its result code on as
 * the source, and maps its error states onto the numbers OaidFetcher uses, so DeviceInfo handles
 * one code space.
 */
package com.fc.zhuanke.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lk.oaid.ErrorCode;
import com.lk.oaid.IGetter;
import com.lk.oaid.OAIDHelper;

public class OaidProvider {
    private int mode;
    private OaidProviderCallback callback;
    private Context context;

    public OaidProvider(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void fetch(OaidProviderCallback callback) {
        this.callback = callback;
        // Mode 1 drops the limited flag and reports a fixed source of 2.
        if (mode == 1) {
            new OaidFetcher(new OaidFetcher.OaidCallback() {
                @Override
                public void onOaidSuccess(String oaid, String vaid, String aaid, boolean limited) {
                    if (callback != null) {
                        callback.onSuccess(oaid, vaid, aaid, 2);
                    }
                }

                @Override
                public void onOaidError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            }).start(context);
        } else {
            fetchViaOaidHelper(callback);
        }
    }

    private void fetchViaOaidHelper(OaidProviderCallback callback) {
        IGetter oaidGetter = new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid, String idfa, int oaidCode) {
                if (callback != null) {
                    // An empty OAID, or one starting with "00000", is replaced by idfa when idfa
                    // is present. A usable OAID is joined to idfa, so "abc" and "xyz" give
                    // "abc|||xyz". VAID and AAID are always empty on this path.
                    if (TextUtils.isEmpty(oaid) || oaid.startsWith("00000")) {
                        if (!TextUtils.isEmpty(idfa)) {
                            callback.onSuccess(idfa, "", "", oaidCode);
                        } else {
                            callback.onSuccess(oaid, "", "", oaidCode);
                        }
                    } else {
                        if (!TextUtils.isEmpty(idfa)) {
                            callback.onSuccess(oaid + "|||" + idfa, "", "", oaidCode);
                        } else {
                            callback.onSuccess(oaid, "", "", oaidCode);
                        }
                    }
                }
            }

            @Override
            public void onOAIDGetError(ErrorCode errorCode, Exception e) {
                if (OaidProvider.this.callback != null) {
                    // Only the listed error states produce a callback; any other state reports
                    // nothing.
                    if (errorCode == ErrorCode.STATE_MANUFACTURER_NOSUPPORT || errorCode == ErrorCode.STATE_DEVICE_NOSUPPORT) {
                        OaidProvider.this.callback.onError(0, e.getMessage());
                    } else if (errorCode == ErrorCode.STATE_CALL_PARAM) {
                        OaidProvider.this.callback.onError(2, e.getMessage());
                    } else if (errorCode == ErrorCode.STATE_OCCUR_EXCEPTION) {
                        OaidProvider.this.callback.onError(4, e.getMessage());
                    } else if (errorCode == ErrorCode.STATE_GET_FAIL) {
                        OaidProvider.this.callback.onError(6, e.getMessage());
                    } else if (errorCode == ErrorCode.STATE_TIME_OUT) {
                        OaidProvider.this.callback.onError(3, e.getMessage());
                    }
                }
            }
        };
        OAIDHelper oaidHelper = new OAIDHelper();
        oaidHelper.getOaid(context, oaidGetter);
    }

    public interface OaidProviderCallback {
        void onSuccess(String oaid, String vaid, String aaid, int sdk);

        void onError(int error, String message);
    }

}
