/*
 * Robolectric tests of MainActivity. They cover the storage-permission grant box and its rationale
 * dialog, the settings the screen restores and the pickers that store them, the service commands
 * sent when settings change while the service is flagged on, leaving with a double back press, and
 * the screens and events that reach analytics. State is reset through SplashActivityTest before
 * each test, and settings are read straight from the pref_setting file that AppPrefs writes.
 */
package com.melsalin.screenshot;

import static com.melsalin.screenshot.SplashActivityTest.click;
import static com.melsalin.screenshot.SplashActivityTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Permission and content, the pickers, back to exit and analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        SplashActivityTest.resetState();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("pref_setting", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Permission granted and its rationale already accepted: the content shows at once. */
    private MainActivity launchWithContent() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Acceptance of the rationale is kept in a separate preference file, keyed by the
        // permission name.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).commit();
        return launch();
    }

    private static boolean checked(MainActivity main, int id) {
        return ((Checkable) main.findViewById(id)).isChecked();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void grantBoxUntilGranted_thenRationaleOnce_thenContentRestoredFromSettings() {
        // Stored values that the content should show later: shake on, sound off, format index 1
        // and corner index 3.
        settings.edit().putBoolean("pref_shake_state", true).putBoolean("pref_sound_state", false)
                .putInt("pref_format", 1).putInt("pref_swipe_mode", 3).commit();
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_perm_box).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_container).getVisibility());
        // Without the permission, the launch shows a dialog that points to the settings.
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ask_storage_permission_setting),
                ((TextView) denied.findViewById(R.id.body_ask_perm)).getText().toString());

        // Once the permission is granted, the grant button asks through a new rationale dialog
        // that names the app.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.main_grant_permission));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(denied, rationale);
        assertTrue(((TextView) rationale.findViewById(R.id.body_ask_perm)).getText().toString()
                .contains(app.getString(R.string.app_name)));
        // declining keeps the grant box; the next check asks again
        rationale.findViewById(R.id.button_deny).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_container).getVisibility());
        click(main.findViewById(R.id.main_grant_permission));
        // Accepting hides the grant box and shows the content.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_accept).performClick();

        assertEquals(View.GONE, main.findViewById(R.id.main_perm_box).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_container).getVisibility());
        // Service is off and the float button is on with nothing stored for them; the rest follow
        // the stored values, and the unset shake mode shows Medium.
        assertFalse(checked(main, R.id.sb_service));
        assertTrue(checked(main, R.id.sb_float_button));
        assertTrue(checked(main, R.id.sb_shake));
        assertFalse(checked(main, R.id.sb_swipe));
        assertFalse(checked(main, R.id.sb_sound));
        assertEquals("JPG", text(main, R.id.tv_format));
        assertEquals("Medium", text(main, R.id.tv_shake_content));
        assertEquals("Bottom right", text(main, R.id.tv_swipe_content));

        // A second launch shows no new dialog, because the acceptance was stored.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity again = launch();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_container).getVisibility());
    }

    @Test
    public void eachPickerStoresTheIndexAndShowsItsLabel() {
        MainActivity main = launchWithContent();
        // Each row holds the picker's view, its label and the item index to choose.
        int[][] pickers = {{R.id.view_format, R.id.tv_format, 1}, {R.id.view_shake, R.id.tv_shake_content, 2},
                {R.id.view_swipe, R.id.tv_swipe_content, 3}};
        String[] keys = {"pref_format", "pref_shake_mode", "pref_swipe_mode"};
        String[] labels = {"JPG", "High", "Bottom right"};
        for (int i = 0; i < pickers.length; i++) {
            click(main.findViewById(pickers[i][0]));
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(picker).clickOnItem(pickers[i][2]);
            // Choosing an item closes the picker, stores the index under the picker's key and
            // shows the item's label.
            assertFalse(picker.isShowing());
            assertEquals(pickers[i][2], settings.getInt(keys[i], -1));
            assertEquals(labels[i], text(main, pickers[i][1]));
        }
    }

    @Test
    public void withServiceOn_switchAndCornerChangesAreStoredAndSentToService() {
        // Service and swipe are both flagged on in settings.
        settings.edit().putBoolean("pref_service_state", true).putBoolean("pref_swipe_state", true).commit();
        MainActivity main = launchWithContent();
        // flagged on but not running: the capture consent is asked for again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The consent request goes out with request code 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);

        click(main.findViewById(R.id.layout_sb_shake));
        assertTrue(settings.getBoolean("pref_shake_state", false));
        click(main.findViewById(R.id.view_swipe));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, settings.getInt("pref_swipe_mode", -1));
        // Idling 500 ms lets any delayed service commands start before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The commands arrive in the order of the changes: shake start first, then the swipe
        // corner change.
        assertEquals("action_start_shake", shadowOf(app).getNextStartedService().getAction());
        assertEquals("action_swipe_select_change", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launchWithContent();
        main.onBackPressed();
        assertEquals(app.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        // After 2000 ms the first press no longer counts, so the next press only starts a new
        // window; the third press falls inside that window and exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Leaving the app logs the EXIT APP event.
        assertTrue(FirebaseAnalytics.getInstance().getEvents().contains("EXIT APP"));
    }

    @Test
    public void screensAndEventsReachAnalytics() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Screens are recorded by their simple class name.
        assertEquals("[SplashActivity]", FirebaseAnalytics.getInstance().getScreens().toString());

        MainActivity main = launch();
        click(main.findViewById(R.id.gallery_btn));
        assertEquals(GalleryActivity.class.getName(), startedClass(main));
        // Opening the gallery logs exactly one event, and launching MainActivity adds none to the
        // list.
        assertEquals("[NAVIGATE GALLERY]", FirebaseAnalytics.getInstance().getEvents().toString());
    }
}
