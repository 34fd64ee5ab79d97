/*
 * Exercises PermissionChecker for READ_MEDIA_IMAGES on a Robolectric activity. With the permission
 * granted it calls onSuccess at once; otherwise an explanation dialog comes first, whose left
 * button cancels and whose right button opens the system prompt. The last test recreates the
 * activity while the prompt is open, answers it with a refusal on the new instance, recreates
 * again and expects no new prompt. Every callback is logged in calls, and the main looper is idled
 * after each step so posted work has run before the asserts.
 */
package com.fc.zhuanke.common.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The controller is kept so tests can recreate the screen; activity stays the first instance,
     * while screen.get() gives the current one after a recreate.
     */
    private final ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = screen.get();

    /**
     * Each call builds a new checker on the first activity and idles the looper, so any dialog or
     * callback is in place on return.
     */
    private void check() {
        new PermissionChecker(activity).check(new PermissionChecker.PermissionCallback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onDenied() {
                calls.add("denied");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedGoesStraightOn() {
        // With the permission granted no dialog shows, and the only callback is success.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        check();
        assertEquals(List.of("success"), calls);
    }

    @Test
    public void withoutAccessTheExplanationComesFirstAndItsButtonsLead() {
        check();
        // Without the grant nothing is reported yet: the explanation dialog waits for a button.
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        assertTrue(calls.isEmpty());
        explanation.findViewById(R.id.dialog_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(explanation.isShowing());
        assertEquals(List.of("cancel"), calls);

        check();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system's permission prompt opens for the picture permission
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the permission request as a started activity with this action and
        // the names extra.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void aPromptAnsweredAfterTheScreenIsRecreatedIsNotAskedAgain() {
        check();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        // the screen is recreated while the system prompt shows; the user then refuses it
        screen.recreate();
        // The result reaches the recreated instance; -1 is PackageManager.PERMISSION_DENIED, a
        // refusal.
        shadowOf(screen.get()).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so the check below sees only what the second recreate starts.
        shadowOf(screen.get()).clearNextStartedActivities();
        // the next time the screen is created, no prompt opens
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
