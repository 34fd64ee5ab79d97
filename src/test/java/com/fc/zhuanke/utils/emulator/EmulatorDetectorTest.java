/*
 * Checks EmulatorDetector.collectEncodedInfo, whose result is Base64 (NO_WRAP) of a UTF-8 JSON
 * object of device traits. Robolectric shadows set the camera flash as present, Bluetooth as
 * absent and the SIM as absent. The decoded fields are then compared: features come out as 1 or 0,
 * and the fingerprint is Build.FINGERPRINT lowercased.
 */
package com.fc.zhuanke.utils.emulator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    @Test
    public void reportsTheDevicesTraitsEncoded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        String encoded = EmulatorDetector.collectEncodedInfo(app);
        // Decoding uses the same NO_WRAP flag and UTF-8 charset, so the JSON text comes back byte
        // for byte.
        JSONObject traits = new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
        assertEquals(Build.FINGERPRINT.toLowerCase(), traits.getString("fingerprint"));
        assertEquals(1, traits.getInt("supportCameraFlash"));
        assertEquals(0, traits.getInt("supportBluetooth"));
        // only a ready SIM counts
        assertEquals(2, traits.getInt("simState"));
    }
}
