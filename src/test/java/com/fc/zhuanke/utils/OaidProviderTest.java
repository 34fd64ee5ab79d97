package com.fc.zhuanke.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** On a device whose identifier SDKs do not support it, both ways of fetching end in "not supported". */
@RunWith(RobolectricTestRunner.class)
public class OaidProviderTest {
    private final List<String> results = new ArrayList<>();

    private void fetch(int mode) {
        new OaidProvider(RuntimeEnvironment.getApplication(), mode).fetch(new OaidProvider.OaidProviderCallback() {
            @Override
            public void onSuccess(String oaid, String vaid, String aaid, int sdk) {
                results.add("ok " + oaid);
            }

            @Override
            public void onError(int error, String message) {
                results.add("error " + error);
            }
        });
        // past the 3 s timeout, which must not report a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void unsupportedDeviceEndsInErrorZeroOnce() {
        fetch(1);
        fetch(2);
        assertEquals(List.of("error 0", "error 0"), results);
    }
}
