/*
 * Robolectric tests that launch MainActivity and check how often the update prompt appears and
 * what its buttons do, the rate dialog's store link, and the quick-action dialog's feedback mail
 * and share chooser. Each test reads the intents the shadows record as started; no other app runs.
 */
package com.melsalin.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsalin.screenshot.dialog.DialogUpdate;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;

/** The update prompt, the rate dialog and the quick actions, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The market link that openStore tries first, built from the test package name.
     */
    private static final String STORE_PAGE = "market://details?id=com.melsalin.screenshot";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, since MainActivity checks this permission on launch.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no newer version unless a test says so; the launch counter starts over
        FirebaseRemoteConfig.getInstance().setLong("app_version", 0L);
        AppPrefs.getInstance(app).put("version_code", 0);
    }

    private MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void updatePromptOnFirstOfEveryThreeLaunches_updateOpensStore_laterCloses() {
        // the manifest's versionCode is 1
        FirebaseRemoteConfig.getInstance().setLong("app_version", 2L);
        // One flag per launch. With remote version 2 above the installed 1, launches 1 and 4
        // prompt, which is the first launch of each run of three.
        boolean[] prompted = new boolean[4];
        Intent prompt = null;
        for (int i = 0; i < 4; i++) {
            Intent next = shadowOf(launchMain()).getNextStartedActivity();
            // The prompt is a DialogUpdate activity, recognised by the component of the next
            // started intent.
            prompted[i] = next != null && next.getComponent().getClassName().equals(DialogUpdate.class.getName());
            if (prompted[i]) prompt = next;
        }
        assertEquals("[true, false, false, true]", Arrays.toString(prompted));

        // The captured prompt intent is replayed to build the prompt screen directly.
        DialogUpdate update = Robolectric.buildActivity(DialogUpdate.class, prompt).setup().get();
        update.findViewById(R.id.update_btn).performClick();
        // Update starts the market link and then finishes the prompt.
        assertEquals(STORE_PAGE, shadowOf(update).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());

        DialogUpdate later = Robolectric.buildActivity(DialogUpdate.class, prompt).setup().get();
        later.findViewById(R.id.later_btn).performClick();
        // Later starts nothing and only finishes the prompt.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.isFinishing());
    }

    @Test
    public void rateButtonShowsRateDialogWhoseRateOpensStore() {
        MainActivity main = launchMain();
        main.findViewById(R.id.rate_btn).performClick();
        // The rate dialog is shown as an AlertDialog, so it is picked up as the latest one.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button click posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void quickActionsOpenFeedbackThatMailsTheTextAndShareTheApp() {
        MainActivity main = launchMain();
        main.findViewById(R.id.quickaction_btn).performClick();
        // The quick-action dialog is the latest dialog; its feedback button opens
        // FeedbackActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_btn).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_text)).setText("Works well");
        screen.findViewById(R.id.send_btn).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The typed text travels as the mail body.
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.quickaction_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        // Sharing goes through a chooser, and the chooser's wrapped intent carries the link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the ending is checked, because the share link is the https store URL and not the
        // market one.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.melsalin.screenshot"));
    }
}
