/*
 * Runs a foreground service that keeps an ongoing notification naming the app being tried, and
 * counts seconds on a timer while it runs. onStartCommand reads the app name and icon URL from the
 * intent, posts the notification through showNotification and starts the timer. When an icon URL
 * is given, it loads the bitmap and posts the notification again with that bitmap as the large
 * icon. The running flag is set after each post and cleared in onDestroy, so an icon load that
 * ends late cannot post again. onDestroy removes the channel or the notification and stops the
 * timer.
 */
package com.fc.zhuanke.ui.aty.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FrontService extends Service {
    private NotificationManager notificationManager;
    private final String channelId = "zk110";
    /**
     * Every startForeground call uses this same id, so a second post replaces the first
     * notification instead of adding another.
     */
    private final int notificationId = 11110;
    private Timer timer;
    private int elapsedSeconds;

    private Bitmap iconBitmap;

    private String appIcon;
    private String appName;

    private boolean running;
    private Handler handler;

    /**
     * Returns early while a timer exists, so repeated start commands neither reset elapsedSeconds
     * nor create a second timer; onDestroy cancels the timer and nulls the field.
     */
    private void startTimer() {
        if (timer != null){
            return;
        }
        elapsedSeconds = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread with no delay and then once every 1000 ms, so the
                // count becomes 1 at once and then rises by one each second.
                elapsedSeconds++;
            }
        }, 0, 1000L);
    }


    /**
     * 构建启动意图
     */
    public Intent buildLaunchIntent(Context context, String appPkg) {
        // Any exception is caught and null is returned; this includes the one setFlags throws when
        // the package manager has no launch intent for the package.
        if (context != null) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPkg);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return launchIntent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    public void showNotification(){
            // Targets this app's own package, so tapping the notification brings the app to the
            // front.
            Intent intent = buildLaunchIntent(getApplicationContext(), getPackageName());
            PendingIntent pendingIntent =PendingIntent.getActivity(getApplicationContext(), 100,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String tip = "正在试玩【" + appName + "】赚钱";
            // A null appName also passes isEmpty here, which replaces the tip that contains the
            // name with the generic one.
            if (TextUtils.isEmpty(appName)) {
                tip = "正在试玩应用赚钱";
            }
            Bitmap largeBitmap;
            if (iconBitmap != null){
                largeBitmap = iconBitmap;
            }else{
                largeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("赚客运行中")
                    .setContentText(tip)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)//设置PendingIntent
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setOngoing(true);
            // Below API 29 the notification shows only the small launcher icon, so a loaded
            // iconBitmap changes nothing on those versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                builder.setLargeIcon(largeBitmap);
            }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // On O and above the channel must exist before the post. A later call creates it again
            // with the same id, which the platform accepts. Its settings turn off lights,
            // vibration and sound on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "赚客通知", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);//设置指示灯
                channel.enableVibration(false); // 设置是否应该震动
                channel.setVibrationPattern(new long[]{0});//震动频率
                channel.setSound(null, null);

                notificationManager.createNotificationChannel(channel);
            }
            //启动前台服务
            startForeground(notificationId, builder.build());
            // Set only after startForeground has run; the icon callback in onStartCommand checks
            // this flag.
            running = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            // On O and above, deleting the channel also removes the notifications posted on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(channelId);
            }else{
                notificationManager.cancel(notificationId);
            }
        }

        // Cancelling and nulling the timer lets a new instance of the service start a fresh count.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the name and icon URL from the previous start.
        if (intent != null){
            appName = intent.getStringExtra("appName");
            appIcon = intent.getStringExtra("appIcon");
        }
        try{
            showNotification();
            startTimer();
            LogUtils.debug("tag", "appIcon:" + appIcon);
            if (!TextUtils.isEmpty(appIcon)){
                // The callback can arrive after onDestroy, and the running check covers that case;
                // a failed load keeps the notification with the launcher icon.
                ImageCache.loadImage(appIcon, null, new ImageLoadCallback() {
                    @Override
                    public void onLoadComplete(String path, View view, Bitmap bitmap) {
                        if (running){
                            iconBitmap = bitmap;
                            showNotification();
                        }
                    }

                    @Override
                    public void onLoadFailed(String path, View view, String error) {

                    }
                });
            }

        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
