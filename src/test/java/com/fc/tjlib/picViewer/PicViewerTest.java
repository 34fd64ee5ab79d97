/*
 * Shows PicViewer over a bare activity with one or three picture entries whose paths do not exist,
 * so only the given sizes matter. The tests check the one-based page counter, closing by a tap,
 * reopening through showPage, and an out-of-range start index falling back to the first page. Time
 * moves only through idleFor on the main looper, so each step waits long enough for the viewer's
 * animations and posted work to run.
 */
package com.fc.tjlib.picViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicViewerTest {

    /**
     * Each entry is 1080 by 1920 with a path under /nonexistent, so no image data ever loads.
     */
    private static List<PicInfo> pics(int n) {
        List<PicInfo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PicInfo info = new PicInfo();
            info.url = "/nonexistent/demo" + i + ".jpg";
            info.width = 1080;
            info.height = 1920;
            list.add(info);
        }
        return list;
    }

    /**
     * Advances the main looper's clock by ms, running everything posted up to then, such as
     * animation frames.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pagesCountUpAndATapClosesTheViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Start index 1 of 3 shows "2/3" once the opening has run: the counter is the index plus
        // one, over the count.
        PicViewer viewer = new PicViewer(activity, pics(3), 1, 1080, 1920);
        idle(500);
        TextView tip = viewer.findViewById(R.id.tip);
        assertEquals("2/3", tip.getText().toString());

        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        idle(500);
        assertEquals("3/3", tip.getText().toString());

        // a tap on the picture closes the viewer once the zoom-out has run
        pager.getChildAt(0).findViewById(R.id.rl).performClick();
        idle(1000);
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(viewer.hideIfShown());

        viewer.showPage(0);
        idle(500);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/3", tip.getText().toString());
        // Reopened, hideIfShown reports true because the viewer was showing.
        assertTrue(viewer.hideIfShown());
    }

    @Test
    public void aSinglePictureHasNoCounterAndAnIndexPastTheEndOpensTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicViewer one = new PicViewer(activity, pics(1), 0, 1080, 1920);
        // With one picture the counter is hidden at once, without idling.
        assertEquals(View.GONE, one.findViewById(R.id.tip).getVisibility());

        // Index 5 with only 3 pictures opens page 0, shown as "1/3".
        PicViewer three = new PicViewer(activity, pics(3), 5, 1080, 1920);
        idle(500);
        assertEquals(0, ((ViewPager) three.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("1/3", ((TextView) three.findViewById(R.id.tip)).getText().toString());
    }
}
