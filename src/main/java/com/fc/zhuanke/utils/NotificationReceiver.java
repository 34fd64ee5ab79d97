package com.fc.zhuanke.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tap on the task notification: opens the screen the notification carries in "realIntent".
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            context.startActivity(realIntent);
        }
    }
}
