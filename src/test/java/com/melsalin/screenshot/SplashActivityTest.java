/*
 * Checks SplashActivity's two launch paths, which hinge on the agree_policy flag in the
 * "preference" shared-preferences file. Without the flag, the policy panel shows, its text opens
 * PolicyActivity, and the accept button stores the flag, opens MainActivity and finishes. With the
 * flag, the panel is gone and MainActivity opens 1500 ms after launch. setUp calls resetState
 * before each test.
 */
package com.melsalin.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import butterknife.internal.DebouncingOnClickListener;
import unnamed.AppPrefs;
import unnamed.PreferenceStore;

/** The splash screen's policy panel, and its forwarding once the policy is accepted. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The app keeps process-wide state that outlives a Robolectric test: the preference singletons
     * hold an earlier test's files, ButterKnife's click debounce may still be off, and the stand-ins
     * keep what they were given.
     */
    static void resetState() throws Exception {
        for (Field field : new Field[] {AppPrefs.class.getDeclaredField("instance"),
                PreferenceStore.class.getDeclaredField("instance"),
                DebouncingOnClickListener.class.getDeclaredField("enabled")}) {
            field.setAccessible(true);
            // Only the debounce flag is boolean, so it goes back to true and clicks are enabled,
            // while both singletons go to null and are rebuilt by their next getInstance.
            field.set(null, field.getType() == boolean.class ? true : null);
        }
        FirebaseRemoteConfig.getInstance().setLong("app_version", 0);
        // getEvents and getScreens return the live lists the analytics object records into, so
        // clearing them empties what an earlier test logged.
        FirebaseAnalytics.getInstance().getEvents().clear();
        FirebaseAnalytics.getInstance().getScreens().clear();
    }

    /** Clicks like a user and lets the main looper run what the click posted now. */
    static void click(View view) {
        view.performClick();
        // idle runs only what is due now on the main looper, not delayed work such as the 1500 ms
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String startedClass(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so successive calls step through
        // the started activities; null means nothing further was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void setUp() throws Exception {
        resetState();
    }

    @Test
    public void firstLaunchShowsPolicy_textOpensPolicy_acceptStoresFlagAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.policy_container).getVisibility());
        String policy = ((TextView) splash.findViewById(R.id.splash_policy)).getText().toString();
        assertTrue(policy.contains("privacy policy"));
        // The policy text must come out rendered, with the underline markup not left as literal
        // characters.
        assertFalse(policy.contains("<u>"));

        click(splash.findViewById(R.id.splash_policy));
        assertEquals(PolicyActivity.class.getName(), startedClass(splash));
        assertFalse(splash.isFinishing());

        click(splash.findViewById(R.id.accept_policy_btn));
        assertEquals(MainActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
        assertTrue(splash.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("agree_policy", false));
    }

    @Test
    public void laterLaunchHidesPolicyAndForwardsAfter1500ms() {
        // commit writes synchronously, so the flag is in place before the activity reads it during
        // creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit().putBoolean("agree_policy", true).commit();
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.policy_container).getVisibility());

        // idleFor counts from the clock's current time, so the time spent building the activity is
        // subtracted. If setup took 20 ms, this idles 1479 ms and stops at start + 1499, one
        // millisecond short of the forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1499 - SystemClock.uptimeMillis()));
        assertNull(startedClass(splash));
        assertFalse(splash.isFinishing());

        // This last millisecond reaches start + 1500, when the forward is expected to have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
    }
}
