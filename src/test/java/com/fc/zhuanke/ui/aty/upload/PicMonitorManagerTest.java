/*
 * Checks that a running screenshot task counts only image files in the watched Screenshots folder
 * whose modification time falls after the task started. The folder sits under Robolectric's
 * external storage, and LoginState.screenshotDirs is pointed at it. The count is read back from
 * SpHelper under "picmonitor_" plus the package name.
 */
package com.fc.zhuanke.ui.aty.upload;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.fc.zhuanke.config.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import app.util.SpHelper;

/** The screenshot count a running screenshot task keeps for its app. */
@RunWith(RobolectricTestRunner.class)
public class PicMonitorManagerTest {

    /**
     * Creates an empty file and sets its timestamp, which places it before or after the task's
     * start.
     */
    private static File shot(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void countsTheScreenshotsTakenAfterTheStart() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        dir.mkdirs();
        LoginState.screenshotDirs = Collections.singletonList("Pictures/Screenshots");
        long now = System.currentTimeMillis();
        // This file is one minute before the start, so it must stay out of the count.
        shot(dir, "old.png", now - 60000);

        PicMonitorManager monitor = PicMonitorManager.getInstance();
        monitor.setTask("201", "示例商城", "logo.png");
        monitor.startPicTask("201", "示例商城", "com.example.shop", RuntimeEnvironment.getApplication());
        shot(dir, "new1.jpg", now + 1000);
        shot(dir, "new2.png", now + 2000);
        // This file has the same time as new2.png but is not a picture, so the expected count
        // stays at 2.
        shot(dir, "note.txt", now + 2000);
        monitor.stopPicTask();

        assertEquals(2, SpHelper.getDefault().getInt("picmonitor_com.example.shop", 0));
        // findScreenshots(now) must list new2.png first: it is the latest image, and note.txt
        // shares its time but is not a picture.
        assertEquals("new2.png", PicMonitorManager.findScreenshots(now).get(0).getName());
        monitor.flushLogs();
    }
}
