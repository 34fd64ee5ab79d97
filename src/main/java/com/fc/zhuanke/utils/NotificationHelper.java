/*
 * Posts one persistent status notification naming the app currently being tried, optionally with a
 * remotely loaded icon. showNotification loads the icon through ImageCache and then calls show,
 * which creates or updates a single reused builder, creates a per-app channel on Android 8 and
 * above, and posts under an id taken from appId.hashCode(). The enabled and ongoing flags have to
 * be set before showing. cancel removes the channel or notification for the last posted id.
 * Tapping the notification sends a broadcast to NotificationReceiver that carries a launch intent
 * for the current activity.
 */
package com.fc.zhuanke.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.util.LogUtils;

import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.base.ZKBaseActivity;

public class NotificationHelper {

    private NotificationManager notificationManager;
    private int notificationId;
    private boolean enabled;
    private boolean ongoing;

    /**
     * Together with text, suppresses reposting the same label while a notification is up; cancel
     * clears it.
     */
    private boolean shown;
    private String text = "";
    private String appId = "";
    private NotificationCompat.Builder builder;

    private static NotificationHelper instance;

    public NotificationHelper() {
        notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (instance == null) instance = new NotificationHelper();
        return instance;
    }

    /**
     * Does nothing and changes no state when disabled, when text is empty, or when there is no
     * current activity, because the intents and builder use that activity as their context.
     */
    private void show(String appId, String text, Bitmap icon) {
        if (!enabled) return;
        if (!TextUtils.isEmpty(text) && ZKBaseActivity.currentActivity != null) {
            // Labels longer than five characters are cut, so "ABCDEFGH" is shown as "ABCDE...".
            if (text.length() > 5) {
                text = text.substring(0, 5) + "...";
            }
            // The duplicate check compares the truncated label only, so a different appId with the
            // same truncated label is skipped while shown.
            if (this.shown && text.equals(this.text)) return;
            // Both the notification id and the channel id come from appId.hashCode(), so each app
            // gets its own channel. The id changes only here, when a notification is posted, so
            // cancel removes the one shown.
            notificationId = appId.hashCode();
            this.text = text;
            this.appId = appId;
            String contentText = "正在试玩【" + this.text + "】赚钱";
            // Falls back to the launcher icon when no URL was given or the icon failed to load.
            if (icon == null) {
                icon = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.ic_launcher);
            }

            // Built like a launcher tap on the current activity's class, carrying appId so that
            // activity can tell which app was tapped.
            Intent realIntent = new Intent(Intent.ACTION_MAIN);
            realIntent.putExtra("appId", appId);
            realIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            realIntent.setClass(ZKBaseActivity.currentActivity, ZKBaseActivity.currentActivity.getClass());
            realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent intent = new Intent(ZKBaseActivity.currentActivity, NotificationReceiver.class);
            intent.putExtra("realIntent", realIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means a single broadcast PendingIntent is
            // reused and its extras are replaced by the latest realIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ZKBaseActivity.currentActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The builder is created once with title and small icon; later calls change only text
            // and intent, so the title stays fixed.
            if (builder == null) {
                builder = new NotificationCompat.Builder(ZKBaseActivity.currentActivity)
                    .setContentTitle("赚客运行中")
                    .setContentText(contentText)
                    .setContentIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setContentText(contentText);
                builder.setContentIntent(pendingIntent);
            }


            // The large icon is set only above Android 9.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                builder.setLargeIcon(icon);
            }
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the same string as the notification id, and the null sound
                // makes the channel silent despite its high importance.
                NotificationChannel notificationChannel = new NotificationChannel("" + notificationId, "应用通知", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId("" + notificationId);
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
                notification = builder.build();
            } else {
                notification = builder.build();
            }
            if (ongoing) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }
            // FLAG_NO_CLEAR is always set; FLAG_ONGOING_EVENT only after setOngoing(true).
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, notification);
            shown = true;
            LogUtils.log("tag", "show notification");
        }
    }

    /**
     * Both branches remove the same way, but only the enabled branch resets shown, so a later show
     * with the same label posts again only in that case. On Android 8 and above, deleting the
     * channel also removes its notifications.
     */
    public void cancel() {
        if (!this.enabled) {
            if(notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel("" + notificationId);
                } else {
                    notificationManager.cancel(notificationId);
                }
            }
        } else {
            if(notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel("" + notificationId);
                } else {
                    notificationManager.cancel(notificationId);
                }
            }

            if (this.shown) {
                shown = false;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    @SuppressLint("NewApi")
    public void showNotification(String appId, String text, String iconUrl) {
        loadIconAndShow(appId, text, iconUrl);
    }

    /**
     * Icon loading is asynchronous, so show runs inside the image callback, and a failed load
     * still shows the notification with the fallback icon.
     */
    private void loadIconAndShow(String appId, String text, String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageCache.loadImage(iconUrl, null, new ImageLoadCallback() {
                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    show(appId, text, bitmap);
                }

                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    show(appId, text, null);
                }
            });
        } else {
            show(appId, text, null);
        }
    }
}
