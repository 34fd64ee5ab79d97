/*
 * Checks TwoButtonDialog. setMode picks which buttons show: 0 none, 1 the single button, 2 left
 * and right. Each button only calls its listener method, back cancels only a cancelable dialog,
 * the alignment strings set the horizontal gravity of title and message, and a dialog with only an
 * HTML message hides its title. show builds each dialog on a new activity with every text set and
 * a listener that logs its calls, then idles the main looper before returning.
 */
package com.fc.zhuanke.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.ui.dialog.base.DialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoButtonDialogTest {
    /**
     * Names of listener callbacks in order, shared by every dialog a test shows.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * All button texts are set whatever the mode, so only the mode decides which buttons appear.
     */
    private TwoButtonDialog show(int mode, boolean cancelable) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("确定放弃任务吗？");
        dialog.setMode(mode);
        dialog.setLeftButtonText("放弃");
        dialog.setRightButtonText("继续任务");
        dialog.setSingleText("好的");
        dialog.setCancelable(cancelable);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onLeftClick() {
                calls.add("left");
            }

            @Override
            public void onRightClick() {
                calls.add("right");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * isShown is true only when the view and every ancestor are visible and the view is attached
     * to a window, so a button hidden through its parent also counts as not shown.
     */
    private static boolean shown(View view) {
        return view.isShown();
    }

    private void click(TwoButtonDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modeZeroShowsNoButton() {
        // Mode 0 shows none of the three buttons.
        TwoButtonDialog dialog = show(0, false);
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn)));
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn_left)));
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn_right)));
    }

    @Test
    public void modeOneShowsTheSingleButtonWhichConfirms() {
        TwoButtonDialog dialog = show(1, false);
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn_left)));
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn_right)));
        TextView single = dialog.findViewById(R.id.dialog_btn);
        assertTrue(shown(single));
        assertEquals("好的", single.getText().toString());

        // The single button reports onConfirm.
        click(dialog, R.id.dialog_btn);
        assertEquals(List.of("confirm"), calls);
        // buttons only notify: the listener decides when to close
        assertTrue(dialog.isShowing());
    }

    @Test
    public void modeTwoShowsLeftAndRightEachReachingItsCallback() {
        TwoButtonDialog dialog = show(2, false);
        assertFalse(shown(dialog.findViewById(R.id.dialog_btn)));
        assertEquals("放弃", ((TextView) dialog.findViewById(R.id.dialog_btn_left)).getText().toString());
        assertEquals("继续任务", ((TextView) dialog.findViewById(R.id.dialog_btn_right)).getText().toString());

        // Left then right gives "left", "right" in that order; whether the dialog closes is not
        // checked here.
        click(dialog, R.id.dialog_btn_left);
        click(dialog, R.id.dialog_btn_right);
        assertEquals(List.of("left", "right"), calls);
    }

    @Test
    public void backCancelsOnlyACancelableDialog() {
        TwoButtonDialog fixed = show(1, false);
        // Not cancelable: back keeps the dialog open and reports nothing, so calls stays empty for
        // the second dialog's check.
        fixed.onBackPressed();
        assertTrue(fixed.isShowing());
        assertTrue(calls.isEmpty());

        TwoButtonDialog cancelable = show(1, true);
        // Cancelable: back closes the dialog and reports onCancel once.
        cancelable.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelable.isShowing());
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void alignmentsSetTheGravityOfTitleAndMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setTitle("标题");
        dialog.setMessage("内容");
        dialog.setTitleAlignment("left");
        dialog.setMessageAlignment("right");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the horizontal bits are compared, so a vertical part does not matter: LEFT |
        // CENTER_VERTICAL masked gives LEFT.
        assertEquals(Gravity.LEFT, ((TextView) dialog.findViewById(R.id.dialog_title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((TextView) dialog.findViewById(R.id.dialog_content)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // "center" and unknown values keep the default centre
        TwoButtonDialog centred = new TwoButtonDialog(activity);
        centred.setTitle("标题");
        centred.setMessage("内容");
        centred.setTitleAlignment("center");
        centred.setMessageAlignment("middle");
        centred.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the whole gravity must equal CENTER, the default for both "center" and the unknown
        // "middle".
        assertEquals(Gravity.CENTER, ((TextView) centred.findViewById(R.id.dialog_title)).getGravity());
        assertEquals(Gravity.CENTER, ((TextView) centred.findViewById(R.id.dialog_content)).getGravity());
    }

    @Test
    public void withoutTitleTheTitleHidesAndTheSpacerStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        // Only a message given as HTML; no title is set.
        dialog.setMessageHtml("<b>网络异常</b>");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(dialog.findViewById(R.id.dialog_title)));
        assertTrue(shown(dialog.findViewById(R.id.dialog_space)));
        // The bold tags are rendered rather than shown, so the text reads without them.
        assertEquals("网络异常", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
    }
}
