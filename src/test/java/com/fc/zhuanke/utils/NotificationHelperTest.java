package com.fc.zhuanke.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.fc.zhuanke.ui.aty.WebProtocolActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The "currently trying" notification, as the task screens show it and a give-up removes it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /** The helper keeps the notification service of the app it first served, and its switches. */
    @Before
    @After
    public void newHelper() throws Exception {
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void givingUpRemovesTheShownNotificationAfterAnAppOfTheSameShortName() {
        Robolectric.buildActivity(WebProtocolActivity.class, new Intent().putExtra("url", "about:blank")).setup();
        // a login reply with noticeBar 1
        NotificationHelper.getInstance().setEnabled(true);
        // two task apps whose names are cut to the same five characters
        AppMonitorManager.getInstance().showNotification("101", "示例游戏合集一", "");
        AppMonitorManager.getInstance().showNotification("102", "示例游戏合集二", "");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        AppMonitorManager.getInstance().release();
        assertEquals(0, nm.getNotificationChannels().size());
    }
}
