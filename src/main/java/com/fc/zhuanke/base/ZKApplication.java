/*
 * Sets up the application once, in the main process only. onCreate compares this process's pid
 * against the running app processes to find the one named after the package. Only that process
 * initializes the SDK, registers the lifecycle callbacks and publishes the singleton. The
 * callbacks keep a started-minus-stopped activity count, which drives both the broadcast messages
 * and isInBackground.
 */
package com.fc.zhuanke.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.fc.tjlib.base.BaseApplication;
import com.fc.zhuanke.utils.SdkInitializer;

import app.message.MessageDispatcher;
import app.util.LogUtils;

import java.util.List;

public class ZKApplication extends BaseApplication {

    /**
     * Number of activities currently between onStart and onStop. It changes only through the
     * callbacks registered in registerActivityCallbacks.
     */
    private int activityCount;

    /**
     * Set only when onCreate runs in the main process, so getInstance returns null in any other
     * process of the app.
     */
    private static ZKApplication instance;

    public static ZKApplication getInstance() {
        return instance;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Messages fire only on the 0→1 and 1→0 transitions. For example, A starts (1,
                // message 11111), B starts (2), A stops (1) and nothing is sent; only when B stops
                // (0) is 22222 sent.
                activityCount++;
                LogUtils.log("ZKApplication", "onActivityStarted：" + activity.getClass().getSimpleName() + ",activityCount:" + activityCount);
                if (activityCount == 1) {
                    // 应用切换到前台
                    MessageDispatcher.getInstance().send(11111, 0, 0, null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                LogUtils.log("ZKApplication", "onActivityStopped：" + activity.getClass().getSimpleName() + ",activityCount:" + activityCount);
                if (activityCount == 0) {
                    // 应用切换到后台
                    MessageDispatcher.getInstance().send(22222, 0, 0, null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns true only if some running process has this pid and its process name equals the
     * package name; secondary processes carry other names and get false.
     */
    private boolean isMainProcess() {
        // 获取该进程的pid
        int pid = Process.myPid();
        // 通过am获取进程信息
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                if (packageName.equals(appProcess.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInBackground() {
        // Outside the main process the callbacks are never registered, so the count stays 0 and
        // this always reports true there.
        return activityCount == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("tag", "ZKApplication onCreate()");
        // The initializer, the lifecycle counting and the singleton are all skipped in secondary
        // processes.
        boolean mainProcess = isMainProcess();
        if (mainProcess) {
            Log.e("tag", "ZKApplication shouldInit()");
            SdkInitializer.init(this);
            registerActivityCallbacks();
            instance = this;
        }
    }
}
