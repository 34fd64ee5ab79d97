/*
 * Bridges a JavaScript request for calendar access to the Android permission flow and answers a
 * JsCallback with a JSON result string. request either asks for WRITE_CALENDAR and READ_CALENDAR
 * together or opens the app details screen, storing the callback in a field so the asynchronous
 * PermissionCallback can answer it later. Two flags shared with consumeReturnFlag record whether a
 * system dialog or a settings trip is pending; consumeReturnFlag reads and clears them, and after
 * a settings trip it issues a fresh request.
 */
package com.fc.zhuanke.webview.util;

import android.Manifest;

import com.fc.tjlib.base.AppContext;
import com.fc.tjlib.base.BaseActivity;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import sdk.common.core.app.DensityUtil;

public class CalendarPermission
{
    private BaseActivity activity;
    /**
     * Set when a system dialog is requested and cleared only by consumeReturnFlag, not by the
     * grant or deny callbacks.
     */
    private boolean requesting;
    private boolean returnedFromSettings;
    private JsCallback<String> callback;

    public CalendarPermission(BaseActivity activity)
    {
        this.activity = activity;
    }

    public void request(boolean toSettings, JsCallback<String> callback)
    {
        // Overwrites any earlier callback, so if two requests overlap, both results go to the
        // latest one.
        this.callback = callback;
        if (toSettings)
        {
            // Set before leaving the app so that consumeReturnFlag requests the permissions again
            // on return.
            this.returnedFromSettings = true;
            DensityUtil.openAppDetails(AppContext.getContext());
        } else
        {
            requestCalendar();
        }

    }


    private void requestCalendar()
    {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        permissionList.add(Manifest.permission.READ_CALENDAR);
        String[] permissions = permissionList.toArray(new String[0]);
        requesting = true;
        PermissionHelper.markPermission(Manifest.permission.WRITE_CALENDAR);
        PermissionHelper.requestPermissions(activity, permissions, new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                callback.respond("{\"result\":1}");
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean neverAskAgainChecked)
            {
                JSONObject json = new JSONObject();
                try
                {
                    // Only the first denied permission decides the code: -1 when the system would
                    // still show a rationale, and -2 otherwise, for example after the user chose
                    // never to ask again.
                    if(activity.shouldShowRequestPermissionRationale(deniedPermissions.get(0)))
                    {
                        json.put("result", -1);
                    }else
                    {
                        json.put("result", -2);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                LogUtils.log("tag",json.toString());
                callback.respond(json.toString());
            }
        });
    }

    // Clears a pending flag; after returning from the settings flow the permissions are requested again.
    public boolean consumeReturnFlag()
    {
        if (requesting)
        {
            requesting = false;
            return true;
        }
        if(returnedFromSettings)
        {
            // requestCalendar sets requesting again, so the next consumeReturnFlag call after this
            // settings return also returns true while clearing that flag.
            requestCalendar();
        }
        if(returnedFromSettings)
        {
            returnedFromSettings = false;
            return true;
        }
        return false;
    }
}
