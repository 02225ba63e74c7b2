/*
 * One Robolectric test taps the last main-menu row, takes the single Intent that tap started, and
 * checks that OpenSettingsAction.invoke starts an equal Intent while the activity stays open with
 * its view shown.
 */
package ma.dexter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.settings.OpenSettingsAction;
import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main menu popup's last item starts the outside screen's Intent. */
@RunWith(RobolectricTestRunner.class)
public class OutsideScreenTest {

    @Test
    public void lastMenuItemStartsTheIntentOpenSettingsActionBuilds() throws Exception {
        MainActivity activity = StartTest.start();
        ShadowActivity shadow = shadowOf(activity);
        // Index -1 picks the last row of the main menu popup.
        ExportTest.mainMenuRow(activity, -1);
        Intent started = shadow.getNextStartedActivity();
        // The tap started only one activity.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(started != null && started.getAction() != null && Uri.parse("").equals(started.getData()));
        // The Intent the class builds, started once more, is the same (compared, never read).
        new OpenSettingsAction(activity).invoke();
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(started.filterEquals(shadow.getNextStartedActivity()));
        assertFalse(activity.isFinishing());
        // The activity's own view is still shown after the launch.
        assertTrue(activity.findViewById(0x7f080058).isShown());
    }
}
