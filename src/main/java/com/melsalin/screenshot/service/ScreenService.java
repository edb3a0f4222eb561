/*
 * Keeps a media projection mirroring the whole screen into an ImageReader and, on demand, writes
 * the newest frame to a file. launch passes in the capture permission result, and onStartCommand
 * starts capture once, then handles action strings that switch the overlay button, accelerometer
 * shake and corner swipe strip on or off. startCapture reads the screen size, creates the reader,
 * projection and display, and turns on the triggers the prefs ask for. Each trigger calls capture,
 * which reads latestImage. onDestroy, reached by the stop action or by the projection ending,
 * removes the triggers and then frees the display, frame, reader and projection.
 */
package com.melsalin.screenshot.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsalin.screenshot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.FileHelper;

/**
 * Foreground service that mirrors the screen into an ImageReader and saves the latest frame when
 * one of the triggers fires: the floating button, a shake, or a swipe on the corner strip.
 */
public class ScreenService extends Service implements SensorEventListener {

    /**
     * Key under which launch stores the permission result Intent that onStartCommand reads back.
     */
    private static final String EXTRA_RESULT_DATA = "extra_result_data";
    private static final String CHANNEL_ID = "screen_service";
    private static final int NOTIFICATION_ID = 1;

    /** Shake thresholds in g, by pref_shake_mode: higher index, more sensitive. */
    private static final float[] SHAKE_THRESHOLDS = {3.2f, 2.7f, 2.2f};
    /**
     * Minimum time between two shake captures, in milliseconds of elapsedRealtime.
     */
    private static final long SHAKE_GAP_MS = 1000;
    /** Corner of the swipe strip, by pref_swipe_mode. */
    private static final int[] SWIPE_GRAVITIES = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};

    private AppPrefs preferences;
    private WindowManager windowManager;
    private SensorManager sensorManager;
    private MediaActionSound shutterSound;
    /**
     * Created in onCreate on the service's main thread. The reader, projection and display
     * callbacks therefore run on the same thread as the overlay and sensor callbacks that call
     * capture.
     */
    private Handler handler;
    /**
     * Cached from pref_sound_state and refreshed only by the action_sound_change command.
     */
    private boolean soundEnabled;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /** Newest frame of the mirrored screen; the previous one is closed when a new one arrives. */
    private Image latestImage;
    /**
     * Real screen size in pixels, set by startCapture. The reader, the virtual display and the
     * crop in capture all use it.
     */
    private int width;
    private int height;

    private View floatingView;
    private View swipeView;
    /**
     * Keeps the sensor listener from being registered twice, or unregistered when it was never
     * registered.
     */
    private boolean shakeListening;
    /**
     * Shakes before this elapsedRealtime value are ignored; the initial 0 lets the first shake
     * through.
     */
    private long nextShakeAllowed;

    /**
     * Starts the service with the data of an accepted screen capture request.
     */
    public static void launch(Context context, Intent data) {
        // A start carrying this extra but no action is what begins capture.
        context.startService(new Intent(context, ScreenService.class)
                .putExtra(EXTRA_RESULT_DATA, data));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = AppPrefs.getInstance(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        handler = new Handler();
        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        // Defaults to true when the pref was never saved.
        soundEnabled = preferences.get("pref_sound_state", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is treated as a request to start capture.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            Intent data = intent == null ? null : intent.getParcelableExtra(EXTRA_RESULT_DATA);
            // The projection == null check makes a repeated launch do nothing, so a second
            // projection and display are never made while one is live.
            if (data != null && projection == null) {
                startCapture(data);
            }
            return START_NOT_STICKY;
        }
        switch (action) {
            case "action_stop_service":
                // stopSelf leads to onDestroy, which removes every trigger and frees the capture
                // objects.
                stopSelf();
                break;
            case "action_start_floating":
                startFloating();
                break;
            case "action_stop_floating":
                stopFloating();
                break;
            case "action_start_shake":
                startShake();
                break;
            case "action_stop_shake":
                stopShake();
                break;
            case "action_start_swipe":
                startSwipe();
                break;
            case "action_stop_swipe":
                stopSwipe();
                break;
            case "action_swipe_select_change":
                // startSwipe returns early while a strip exists, so the strip must be removed
                // first for a new corner from pref_swipe_mode to take effect.
                stopSwipe();
                startSwipe();
                break;
            case "action_sound_change":
                soundEnabled = preferences.get("pref_sound_state", true);
                break;
        }
        // If the system kills the process, the service is not recreated until another startService
        // call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopFloating();
        stopShake();
        stopSwipe();
        // The display is released before the reader it draws into is closed, and the held frame is
        // closed before its reader.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (latestImage != null) {
            latestImage.close();
            latestImage = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        shutterSound.release();
        stopForeground(true);
        super.onDestroy();
    }

    private void startCapture(Intent data) {
        // The foreground state must come before the projection is taken (API 29 and later).
        startForeground(NOTIFICATION_ID, buildNotification());

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // At most 2 images are held at once: latestImage plus the one just acquired, before the
        // old one is closed. RGBA_8888 gives 4 bytes per pixel.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireNextImage can return null when no new frame is queued; the held frame is
                // then kept.
                Image image = reader.acquireNextImage();
                if (image != null) {
                    if (latestImage != null) {
                        latestImage.close();
                    }
                    latestImage = image;
                }
            }
        }, handler);

        MediaProjectionManager manager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(Activity.RESULT_OK, data);
        // When the projection ends, for example because the user stops it from the system UI, the
        // service stops and cleans up in onDestroy.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, handler);
        // AUTO_MIRROR makes the display show the default display's content, so each screen change
        // reaches the reader as a new frame.
        virtualDisplay = projection.createVirtualDisplay("screen_capture", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, handler);

        // The floating button defaults to on; shake and swipe default to off.
        if (preferences.get("pref_float_state", true)) {
            startFloating();
        }
        if (preferences.get("pref_shake_state", false)) {
            startShake();
        }
        if (preferences.get("pref_swipe_state", false)) {
            startSwipe();
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Android 8.0 and later need a channel. Creating one with an existing id does not make a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing, so the notification cannot be swiped away while capture runs.
        return builder.setSmallIcon(R.drawable.ic_service_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setOngoing(true)
                .build();
    }

    /**
     * Saves the newest frame into the screenshots folder, in the format chosen by pref_format.
     */
    private void capture() {
        // With no frame yet, nothing is saved and no sound plays.
        if (latestImage == null) {
            return;
        }
        Image.Plane plane = latestImage.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rewinding makes the copy start at the first byte even if the buffer was read before.
        buffer.rewind();
        int pixelStride = plane.getPixelStride();
        // Rows may be padded past the image width; the padding is cut off after the copy.
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / pixelStride, height,
                Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        // Example: width 1080, pixel stride 4 and row stride 4352 give a bitmap 1088 pixels wide,
        // and this crops it to the left 1080 columns.
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);

        // Format 1 means JPEG; any other value, including the default 0, means PNG.
        boolean jpg = preferences.get("pref_format", 0) == 1;
        File dir = FileHelper.getImageDirectory();
        // Millisecond precision keeps two captures in the same second from overwriting each other.
        // Locale.US keeps the digits ASCII whatever the device locale.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "Screenshot_" + name + (jpg ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters for JPEG only; PNG is lossless and ignores it.
            bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure returns before the shutter sound, so the sound plays only for a
            // saved file.
            e.printStackTrace();
            return;
        }
        if (soundEnabled) {
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 on; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and TRANSLUCENT lets pixels
        // with alpha show what is below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    private void startFloating() {
        // Without this check a second start would add a second button window.
        if (floatingView != null) {
            return;
        }
        TextView button = new TextView(this);
        button.setText(R.string.service_capture);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC3F51B5);
        int padding = dp(12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        floatingView = button;
        // Placed on the right edge, centered vertically.
        windowManager.addView(floatingView, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
    }

    private void stopFloating() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    private void startShake() {
        if (!shakeListening) {
            shakeListening = true;
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void stopShake() {
        if (shakeListening) {
            shakeListening = false;
            // Unregistering without naming a sensor removes this listener from every sensor it was
            // on.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity gives g units, so a phone at rest reads about 1 g.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The mode index defaults to 1, which is 2.7 g. Example: a reading of (20, 5, 9.8) m/s² is
        // about (2.04, 0.51, 1.0) g, with magnitude 2.33, so it triggers only at mode 2.
        float threshold = SHAKE_THRESHOLDS[preferences.get("pref_shake_mode", 1)];
        long now = SystemClock.elapsedRealtime();
        // One shake sends many readings above the threshold; they count once per gap.
        if (Math.sqrt(x * x + y * y + z * z) > threshold && now >= nextShakeAllowed) {
            // The gap is set before capture, so the rest of the same shake's readings in the next
            // second are ignored.
            nextShakeAllowed = now + SHAKE_GAP_MS;
            capture();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes do not affect shake detection.
    }

    private void startSwipe() {
        if (swipeView != null) {
            return;
        }
        // 48 dp of straight-line travel from down to up counts as a swipe; at density 2.0 that is
        // 96 px.
        final int minDistance = dp(48);
        swipeView = new View(this);
        swipeView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates keep the distance right even after the finger leaves
                    // the narrow strip, whose touch stream continues until up.
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) >= minDistance) {
                    capture();
                }
                // Consuming every event, DOWN included, keeps the rest of the gesture coming to
                // this view.
                return true;
            }
        });
        // The strip is 16 dp wide and 96 dp tall, at the corner chosen by pref_swipe_mode, which
        // defaults to 0 (top left).
        windowManager.addView(swipeView, overlayParams(dp(16), dp(96),
                SWIPE_GRAVITIES[preferences.get("pref_swipe_mode", 0)]));
    }

    private void stopSwipe() {
        if (swipeView != null) {
            windowManager.removeView(swipeView);
            swipeView = null;
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(12) is 33.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
