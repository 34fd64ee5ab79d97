/*
 * Checks CheckboxDialog's single button and its checkbox. Each button click reports the box's
 * current state through onCheckConfirm without closing the dialog. Back closes a cancelable dialog
 * and reports the state, but does nothing on a dialog that is not cancelable.
 */
package com.fc.zhuanke.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.ui.dialog.base.DialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckboxDialogTest {
    /**
     * Every value passed to onCheckConfirm, in order; one list is shared by all the dialogs a test
     * shows.
     */
    private final List<Boolean> confirmed = new ArrayList<>();

    /**
     * Each dialog gets its own new activity; the texts are title, message and button label.
     */
    private CheckboxDialog show(boolean cancelable) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckboxDialog dialog = new CheckboxDialog(activity);
        dialog.setTexts("提示", "开启通知后可及时收到任务奖励", "知道了");
        dialog.setCancelable(cancelable);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onCheckConfirm(boolean checked) {
                confirmed.add(checked);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void click(CheckboxDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theButtonReportsTheStateTheBoxWasLeftIn() {
        CheckboxDialog dialog = show(false);
        click(dialog, R.id.dialog_btn);
        click(dialog, R.id.checkbox);
        click(dialog, R.id.dialog_btn);
        click(dialog, R.id.checkbox);
        click(dialog, R.id.dialog_btn);
        // Trace: the button with the box unchecked gives false, a tick then the button gives true,
        // and unticking then the button gives false again.
        assertEquals(List.of(false, true, false), confirmed);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backOnACancelableDialogClosesItAndReportsTheState() {
        CheckboxDialog dialog = show(true);
        click(dialog, R.id.checkbox);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true), confirmed);

        CheckboxDialog fixed = show(false);
        fixed.onBackPressed();
        // Back is ignored here and nothing is reported: the list still holds only the true from
        // the first dialog.
        assertTrue(fixed.isShowing());
        assertEquals(List.of(true), confirmed);
    }
}
