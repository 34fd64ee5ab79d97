/*
 * Starts FrontService with an appName extra and checks that it goes to the foreground with a
 * notification carrying that name in its text and a tap intent, and that it registers exactly one
 * notification channel. It then destroys the service and expects the channel list to be empty, so
 * channel removal is tied to the service's teardown.
 */
package com.fc.zhuanke.ui.aty.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FrontServiceTest {

    @Test
    public void startedForATaskShowsItsNameAndStoppedRemovesIt() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FrontService.class).putExtra("appName", "示例游戏");
        // create() must run before startCommand(0, 1), which passes no flags and start id 1, as
        // the system would for a first start.
        ServiceController<FrontService> controller = Robolectric.buildService(FrontService.class, intent).create().startCommand(0, 1);

        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("正在试玩【示例游戏】赚钱", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // tapping it opens the app
        assertNotNull(shown.contentIntent);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getNotificationChannels().size());

        // destroy() runs the service's onDestroy, which this test expects to delete the channel
        // registered at start.
        controller.destroy();
        assertTrue(shadowOf(nm).getNotificationChannels().isEmpty());
    }
}
