/*
 * Runs ScreenService under Robolectric with a consent result built by hand and checks its capture
 * triggers: the floating button overlay, accelerometer shakes and a swipe strip overlay.
 * Preferences are put through AppPrefs before launch(), or before a send() of a change action.
 * launch builds the service, and each later action reaches that same service through the kept
 * controller. paintScreen colours the service's virtual display surface, triggers fire through
 * clicks, sensor events or touch pairs, and results are read as saved files, overlay windows,
 * sensor listeners, shutter plays and the projection's stop flag.
 */
package com.melsalin.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaActionSound;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.melsalin.screenshot.MainActivity;
import com.melsalin.screenshot.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPrefs;
import unnamed.FileHelper;
import unnamed.PreferenceStore;

/**
 * Native graphics mode makes surface canvases and bitmap encoding and decoding hold real pixels,
 * which the colour checks on saved files need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenServiceTest {

    private Application app;
    private AppPrefs prefs;
    private SensorManager sensors;
    /**
     * Set only by the consent binder's stop(); JUnit makes a new test instance per method, so each
     * test starts with false.
     */
    private boolean projectionStopped;
    /**
     * Kept so that send and destroy reach the service instance that start built.
     */
    private ServiceController<ScreenService> controller;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        // Both singletons are cleared before getInstance, so prefs is built for this test's
        // application and keeps no earlier test's settings.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an added accelerometer, getDefaultSensor would find none, so no shake event
        // could be built or delivered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Consent result as the system gives it, with a stand-in for the projection service. */
    private Intent consent() {
        Bundle extras = new Bundle();
        // The binder goes under the framework's projection extra key, where a projection is looked
        // up from a consent result. It reports video projection as allowed and itself as valid,
        // passes display flags through unchanged and records stop.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new IMediaProjection.Stub() {
            public void start(IMediaProjectionCallback c) {}
            public void stop() { projectionStopped = true; }
            public boolean canProjectAudio() { return false; }
            public boolean canProjectVideo() { return true; }
            public boolean canProjectSecureVideo() { return false; }
            public int applyVirtualDisplayFlags(int flags) { return flags; }
            public void registerCallback(IMediaProjectionCallback c) {}
            public void unregisterCallback(IMediaProjectionCallback c) {}
            public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            public int getTaskId() { return -1; }
            public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie c) {}
            public void setTaskId(int id) {}
            public boolean isValid() { return true; }
            public void notifyVirtualDisplayCreated(int id) {}
        });
        return new Intent().putExtras(extras);
    }

    private ScreenService start(Intent launchIntent) {
        // Robolectric does not run a started service by itself, so the intent is handed to a
        // service built here, created and given start id 1.
        controller = Robolectric.buildService(ScreenService.class, launchIntent).create().startCommand(0, 1);
        return controller.get();
    }

    private ScreenService launch() {
        ScreenService.launch(app, consent());
        // getNextStartedService removes the intent that launch sent, pairing each launch with
        // exactly one built service.
        return start(shadowOf(app).getNextStartedService());
    }

    private void send(String action) {
        // Start id 2 with a fresh action intent on the existing controller, the way a later
        // startService reaches a running service.
        controller.withIntent(new Intent(app, ScreenService.class).setAction(action)).startCommand(0, 2);
    }

    /** Stands in for the screen: paints it in one colour. */
    private void paintScreen(ScreenService service, int color) {
        // The surface comes from the private virtualDisplay field; the main looper is then idled
        // so that work posted for the new frame runs before any capture.
        Surface surface = ((VirtualDisplay) ReflectionHelpers.getField(service, "virtualDisplay")).getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(color);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's overlay windows, apart from any activity window. */
    private List<View> overlays(ScreenService service) {
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Filtering by overlay type leaves out activity windows; the tests take index 0 as the
            // floating button and the strip as the last overlay.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                views.add(view);
            }
        }
        return views;
    }

    private File[] shots() {
        File[] files = FileHelper.getImageDirectory().listFiles();
        // listFiles gives null when the directory does not exist yet, which counts here as no
        // shots.
        return files == null ? new File[0] : files;
    }

    private static Bitmap decode(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void shake(float g) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, g * SensorManager.GRAVITY_EARTH}).build());
    }

    private void swipe(View strip, float dx) {
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A down at x 100 and an up 50 ms later at x 100 + dx; dx -200 is a leftward swipe, dx 0 a
        // tap with no movement.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    private void assertReleased(ScreenService service) {
        // Checked before destroy because the service must have stopped itself; destroy then runs
        // onDestroy, after which overlays, sensor listeners and the projection must all be
        // released.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(overlays(service).isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(projectionStopped);
    }

    // The service switch asks consent, then launches the service; off stops it.
    @Test
    public void serviceSwitchLaunchesAfterConsentAndStopsWhenTurnedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is both granted and recorded in PreferenceStore under its own name before
        // MainActivity is built.
        PreferenceStore.getInstance(app).setBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.view_service).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the exact request the switch started with RESULT_OK and the consent, which the
        // activity turns into a service start.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent());
        ScreenService service = start(shadowOf(app).getNextStartedService());
        assertEquals(1, overlays(service).size());
        // android.text is Notification.EXTRA_TEXT, the notification's body text.
        assertEquals(app.getString(R.string.service_running),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));

        activity.findViewById(R.id.view_service).performClick();
        // The stop intent is looked for only after 500 ms of delayed main-looper work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action_stop_service", stop.getAction());
        // Delivered by hand, the same way as the launch intent.
        controller.withIntent(stop).startCommand(0, 2);
        assertReleased(service);
    }

    // A capture writes the screen's pixels in the chosen format, with the shutter.
    @Test
    public void captureWritesScreenPixelsAsJpgWithShutter() throws IOException {
        prefs.put("pref_format", 1);
        ScreenService service = launch();
        paintScreen(service, Color.RED);

        overlays(service).get(0).performClick();

        File[] files = shots();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        int pixel = decode(files[0]).getPixel(10, 10);
        // JPEG is lossy, so red is checked within a margin; the PNG files in the next test can be
        // compared with Color.BLUE exactly.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }

    // Floating tap, shake and corner swipe each capture; turned off, they stop.
    @Test
    public void eachTriggerCapturesUntilTurnedOff() throws Exception {
        prefs.put("pref_shake_state", true);
        prefs.put("pref_swipe_state", true);
        prefs.put("pref_shake_mode", 2);
        // Shake mode 2 is expected to accept the 2.5 g shake below, and swipe mode 3 to put the
        // strip at the bottom right.
        prefs.put("pref_swipe_mode", 3);
        ScreenService service = launch();
        paintScreen(service, Color.BLUE);
        List<View> views = overlays(service);
        assertEquals(2, views.size());
        View strip = views.get(1);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);

        views.get(0).performClick();
        // At least 2 ms of wall-clock time separates the captures before three separate files are
        // expected.
        Thread.sleep(2);
        shake(2.5f);
        Thread.sleep(2);
        swipe(strip, -200);
        File[] files = shots();
        assertEquals(3, files.length);
        for (File file : files) {
            assertTrue(file.getName().endsWith(".png"));
            assertEquals(Color.BLUE, decode(file).getPixel(5, 5));
        }

        send("action_stop_floating");
        send("action_stop_shake");
        send("action_stop_swipe");
        assertTrue(overlays(service).isEmpty());
        // hasListener(service) shows that the service itself was the sensor listener and has been
        // removed.
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void stopServiceReleasesEveryTrigger() {
        prefs.put("pref_shake_state", true);
        prefs.put("pref_swipe_state", true);
        ScreenService service = launch();
        // Floating is on without being set here, so the two overlays are the floating button and
        // the strip; shake adds a sensor listener, not a window.
        assertEquals(2, overlays(service).size());
        send("action_stop_service");
        assertReleased(service);
    }

    @Test
    public void shakeNeedsTheChosenThresholdAndCountsOncePerGap() {
        prefs.put("pref_float_state", false);
        prefs.put("pref_shake_state", true);
        // Mode 0 needs more than 2.5 g: the first shake saves nothing, and of two 3.5 g shakes
        // sent back to back only one saves a shot.
        prefs.put("pref_shake_mode", 0);
        ScreenService service = launch();
        paintScreen(service, Color.GREEN);

        shake(2.5f);
        assertEquals(0, shots().length);
        shake(3.5f);
        shake(3.5f);
        assertEquals(1, shots().length);
    }

    @Test
    public void swipeStripMovesToNewCornerAndIgnoresTaps() {
        prefs.put("pref_float_state", false);
        prefs.put("pref_swipe_state", true);
        ScreenService service = launch();
        paintScreen(service, Color.GREEN);

        prefs.put("pref_swipe_mode", 1);
        // This action tells the running service about mode 1; with floating off, the only overlay
        // left is the strip.
        send("action_swipe_select_change");
        View strip = overlays(service).get(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
        // A touch with no horizontal movement must not count as a swipe.
        swipe(strip, 0);
        assertEquals(0, shots().length);
    }

    @Test
    public void soundTurnedOffSilencesShutter() {
        ScreenService service = launch();
        paintScreen(service, Color.GREEN);
        prefs.put("pref_sound_state", false);
        // The sound change reaches the running service through this action, after which a capture
        // still saves a file but plays no shutter.
        send("action_sound_change");

        overlays(service).get(0).performClick();

        assertEquals(1, shots().length);
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }
}
