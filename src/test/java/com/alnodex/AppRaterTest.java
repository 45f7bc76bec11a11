/*
 * Drives AppRater through real activity launches. Its preferences persist across launches within
 * the test, so each launch adds one to the stored count.
 */
package com.alnodex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alnodex.stubs.ShadowAndroidNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest
{
    private static AlnodexActivity launch()
    {
        return Robolectric.buildActivity(AlnodexActivity.class).setup().get();
    }

    @Test
    public void asksAfterEnoughLaunchesAndDaysUntilTheUserSaysNever()
    {
        // Clears the engine calls and receivers left by earlier tests, since each launch registers
        // the new activity.
        ShadowAndroidNativeBridge.reset();
        AlnodexActivity activity = null;
        // Five launches meet the launch threshold, but the first launch is only moments old, so no
        // dialog appears.
        for (int i = 0; i < 5; i++)
        {
            activity = launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Four days back passes the three-day threshold.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        activity.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", fourDaysAgo).commit();
        // Sixth launch: count 6 and four days since the first launch, so the dialog shows.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // "No, thanks" sets the never-ask flag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        launch();
        // The latest dialog is still the old one, so this launch showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
