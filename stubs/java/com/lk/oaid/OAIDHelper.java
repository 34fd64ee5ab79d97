// Stand-in for the lk OAID helper library: this device's maker offers no OAID service, so each
// request answers onOAIDGetError(STATE_DEVICE_NOSUPPORT) on the main thread.
package com.lk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OAIDHelper {

    public OAIDHelper() {
    }

    public void getOaid(Context context, IGetter getter) {
        new Handler(Looper.getMainLooper()).post(() -> getter.onOAIDGetError(ErrorCode.STATE_DEVICE_NOSUPPORT,
                new UnsupportedOperationException("OAID is not supported on this device")));
    }
}
