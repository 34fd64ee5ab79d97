/*
 * Asks for READ_PHONE_STATE on behalf of JavaScript and reports the outcome to a JsCallback as
 * JSON: result 1 on grant, and -1 or -2 on denial. request either starts the system request or
 * opens the app details screen through PermissionHelper, marking a settings trip.
 * consumeReturnFlag then either clears the pending-dialog flag or, after that trip, asks again.
 * Every result goes to whichever callback was stored last.
 */
package com.fc.zhuanke.webview.util;

import android.Manifest;
import android.os.Build;

import com.fc.tjlib.base.BaseActivity;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

public class PhoneStatePermission
{
    private BaseActivity activity;
    private boolean requesting;
    private boolean returnedFromSettings;
    private JsCallback<String> callback;

    public PhoneStatePermission(BaseActivity activity)
    {
        this.activity = activity;
    }

    public void request(boolean toSettings, JsCallback<String> callback)
    {
        this.callback = callback;
        if (toSettings)
        {
            this.returnedFromSettings = true;
            PermissionHelper.openAppDetails(activity.getApplication());
        } else
        {
            requestPhoneState();
        }

    }


    private void requestPhoneState()
    {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        String[] permissions = permissionList.toArray(new String[0]);
        // Raised before the asynchronous request, so the next consumeReturnFlag call returns true
        // and clears it rather than treating the return as a settings trip.
        requesting = true;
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
                    // The rationale check runs only on API 23 and later; on older versions nothing
                    // is put, so the callback receives {}.
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        if (activity.shouldShowRequestPermissionRationale(deniedPermissions.get(0)))
                        {
                            json.put("result", -1);
                        } else
                        {
                            json.put("result", -2);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                LogUtils.log("tag", json.toString());
                callback.respond(json.toString());
            }
        });
    }

    // Clears a pending flag; after returning from the settings flow the permission is requested again.
    public boolean consumeReturnFlag()
    {
        if (requesting)
        {
            requesting = false;
            return true;
        }
        if (returnedFromSettings)
        {
            // Cleared before requestPhoneState runs, so one return from settings triggers one new
            // request; that request sets requesting, which the following call consumes.
            returnedFromSettings = false;
            requestPhoneState();
            return true;
        }
        return false;
    }
}
