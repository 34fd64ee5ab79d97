/*
 * Asks for fine and coarse location at runtime, then checks that the device's location service is
 * on. When the permission is granted but the service is off, the callback is parked in pending and
 * the system location settings open; the page must forward its onResume here so the parked
 * callback is answered once. requestLocationPermission stores the activity that isLocationOn
 * reads, so it has to run before any check.
 */
package com.fc.zhuanke.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.fc.zhuanke.base.ZKBaseActivity;

import java.util.List;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

/**
 * Location for a page: the permission first, then the location service; when that is off the
 * settings open and the answer comes on the next resume.
 */
public class GeoPermissionHelper {
    /** Location permission refused. */
    public static final int ERROR_DENIED = 1;
    /** Location service off. */
    public static final int ERROR_SERVICE_OFF = 2;

    public interface GeoPermissionCallback {
        void onSuccess();

        void onError(int errorType);
    }

    private ZKBaseActivity activity;
    /**
     * Holds at most one waiting callback; a second request that also finds the service off
     * replaces it, and the earlier one is then never answered.
     */
    private GeoPermissionCallback pending;

    public void requestLocationPermission(ZKBaseActivity activity, String origin, GeoPermissionCallback callback) {
        this.activity = activity;
        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (isLocationOn()) {
                    callback.onSuccess();
                } else {
                    pending = callback;
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }

            @Override
            public void onDenied(List<String> notAllow, boolean neverAsk) {
                // Both denial kinds, including "never ask again", end as ERROR_DENIED.
                callback.onError(ERROR_DENIED);
            }
        });
    }

    private boolean isLocationOn() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off.
        return lm != null && lm.isLocationEnabled();
    }

    /** Back from the location settings: answers the waiting page. */
    public void onResume() {
        if (pending != null) {
            GeoPermissionCallback callback = pending;
            // Cleared before calling back, so a later resume, or a new request started from the
            // callback, cannot answer the same callback twice.
            pending = null;
            if (isLocationOn()) {
                callback.onSuccess();
            } else {
                callback.onError(ERROR_SERVICE_OFF);
            }
        }
    }
}
