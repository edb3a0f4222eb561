/*
 * Runs the main settings screen of a screen capture service. It restores saved toggles, holds the
 * content back behind a storage permission check, and turns switch changes into stored preferences
 * and service commands. onCreate calls init: loadPreferences fills the switches first, then
 * checkStoragePermission shows the content and attaches the switch listeners, so restoring state
 * never fires onCheckedChanged. Turning the service switch on asks the system for capture consent,
 * and onActivityResult either launches ScreenService with the result or unchecks the switch. Other
 * switches send delayed intent actions to ScreenService only while the service flag is set, and
 * the list rows open single-choice dialogs that store an index.
 */
package com.melsalin.screenshot;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsalin.screenshot.dialog.DialogUpdate;
import com.melsalin.screenshot.service.ScreenService;
import com.kyleduo.switchbutton.SwitchButton;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ConnectionUtils;
import unnamed.MaterialDialog;
import unnamed.PermissionGate;
import unnamed.PreferenceStore;
import unnamed.RateDialog;

/**
 * Registered as the change listener of all five switches, so every checked-state change after
 * registration flows into onCheckedChanged, whether it comes from a tap or from a setChecked call.
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    // --------------------------------------
    // region Variables
    @BindView(R.id.main_container)
    LinearLayout mainContainer;

    /**
     * showMainContent hides this box and makes mainContainer visible.
     */
    @BindView(R.id.main_perm_box)
    LinearLayout permissionContainer;

    @BindView(R.id.sb_service)
    SwitchButton mSBService;

    @BindView(R.id.sb_float_button)
    SwitchButton mSBFloat;

    @BindView(R.id.sb_shake)
    SwitchButton mSBShake;

    @BindView(R.id.sb_sound)
    SwitchButton mSBSound;

    @BindView(R.id.sb_swipe)
    SwitchButton mSBSwipe;

    @BindView(R.id.tv_shake)
    TextView mTVShake;

    @BindView(R.id.tv_shake_content)
    TextView mTVShakeContent;

    @BindView(R.id.tv_format)
    TextView mTVFormat;

    @BindView(R.id.tv_swipe)
    TextView mTVSwipe;

    @BindView(R.id.tv_swipe_content)
    TextView mTVSwipeContent;

    @BindView(R.id.iv_icon_shake)
    ImageView mIVIconShake;

    @BindView(R.id.iv_icon_swipe)
    ImageView mIVIconSwipe;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.quickaction_btn)
    FloatingActionButton quickActionBtn;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Key/value store for every pref_* key read and written here. It is assigned in
     * loadPreferences, so it is null until init runs.
     */
    private AppPrefs preferences;
    /**
     * Stores, under the permission name, whether the storage rationale was accepted.
     */
    private PreferenceStore permissionHelper;

    /**
     * Delays service intents and the capture restart by 500 ms; it is created in loadPreferences.
     */
    private Handler handler;
    private PermissionGate permissionDialog;

    /**
     * Mirrors pref_service_state and decides whether the other switch changes are forwarded to the
     * service.
     */
    private boolean serviceRunning = false;
    private boolean floatingEnabled = true;
    private boolean shakeEnabled = false;
    private boolean swipeEnabled = false;
    private boolean soundEnabled = true;
    /**
     * True for 2000 ms after the first back press; a second press within that window exits.
     */
    private boolean backPressedOnce = false;

    /**
     * Label arrays indexed by stored positions. pref_shake_mode defaults to 1 and the others to 0,
     * so the sensitivity array needs at least two entries.
     */
    private String[] shakeSensitivityNames;
    private String[] imageFormatNames;
    private String[] swipeCornerNames;

    // endregion
    // --------------------------------------

    /**
     * Sends an action to the screen capture service.
     */
    private void sendServiceAction(final String action) {
        // Every call posts its own Runnable with the same 500 ms delay, so several quick toggles
        // reach the service in the order they were posted, one intent per action.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(MainActivity.this, ScreenService.class)
                        .setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 500);
    }

    /**
     * Order matters: checkStoragePermission reads permissionHelper, and showMainContent reads
     * preferences and the label arrays, all of which loadPreferences sets up.
     */
    private void init() {
        loadPreferences();
        checkStoragePermission();
    }

    /**
     * Loads user preferences and app settings on preference objects.
     */
    private void loadPreferences() {
        preferences = AppPrefs.getInstance(this);
        handler = new Handler();
        permissionDialog = new PermissionGate(this);
        permissionHelper = PreferenceStore.getInstance(this);

        serviceRunning = preferences.get("pref_service_state", false);
        shakeEnabled = preferences.get("pref_shake_state", false);
        swipeEnabled = preferences.get("pref_swipe_state", false);
        soundEnabled = preferences.get("pref_sound_state", true);
        shakeSensitivityNames = getResources().getStringArray(R.array.sensitivity_settings);
        swipeCornerNames = getResources().getStringArray(R.array.corners);
        imageFormatNames = getResources().getStringArray(R.array.image_format);

        // Switch listeners are not attached yet. These calls only restore the UI; they do not
        // write preferences or start capture.
        mSBService.setChecked(serviceRunning);
        mSBShake.setChecked(shakeEnabled);
        mSBSwipe.setChecked(swipeEnabled);
        mSBSound.setChecked(soundEnabled);

        floatingEnabled = preferences.get("pref_float_state", true);
        mSBFloat.setChecked(floatingEnabled);
    }

    /**
     * Registers the switch buttons after permission is granted.
     */
    private void registerSwitchListeners() {
        mSBFloat.setOnCheckedChangeListener(this);
        mSBService.setOnCheckedChangeListener(this);
        mSBShake.setOnCheckedChangeListener(this);
        mSBSound.setOnCheckedChangeListener(this);
        mSBSwipe.setOnCheckedChangeListener(this);
    }

    /**
     * Sees if storage permission is set by the user.
     * If not, initiate a request for the permission.
     */
    private void checkStoragePermission() {
        // Before Android M, storage permission is granted at install time, so the content is shown
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showMainContent();
            registerSwitchListeners();
        } else {
            int permCheckResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permGranted = permCheckResult == PackageManager.PERMISSION_GRANTED;
            // This is the flag stored when the rationale was accepted, not the platform's
            // permission state.
            boolean permAsked = permissionHelper.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Three cases. If access is not granted, the denied dialog is shown and the content
            // stays hidden. If access is granted but the rationale was never accepted, the content
            // appears only after accepting. If both hold, the content appears directly.
            if (!permGranted) {
                permissionDialog.showDeniedDialog();
            } else if (!permAsked) {
                permissionDialog.showRationaleDialog(new PermissionGate.PermissionDialogListener() {
                    @Override
                    public void onAccept() {
                        // Stored so that later launches skip the rationale and go straight to the
                        // content.
                        permissionHelper.setBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                        showMainContent();
                        registerSwitchListeners();
                    }

                    @Override
                    public void onDeny() {
                        // No action required.
                    }
                });
            } else {
                showMainContent();
                registerSwitchListeners();
            }
        }
    }

    /**
     * Initializes data and shows content on the interface.
     */
    private void showMainContent() {
        mainContainer.setVisibility(View.VISIBLE);
        mSBShake.setVisibility(View.VISIBLE);
        mSBSwipe.setVisibility(View.VISIBLE);

        permissionContainer.setVisibility(View.GONE);
        mTVShake.setAlpha(1);
        mTVShakeContent.setAlpha(1);
        mTVSwipe.setAlpha(1);
        mTVSwipeContent.setAlpha(1);
        mIVIconSwipe.setAlpha(1f);
        mIVIconShake.setAlpha(1f);

        // Labels come from the stored indices. For example, with pref_shake_mode unset, index 1
        // shows the second sensitivity name.
        mTVSwipeContent = (TextView) findViewById(R.id.tv_swipe_content);
        mTVSwipeContent.setText(swipeCornerNames[preferences.get("pref_swipe_mode", 0)]);
        mTVShakeContent = (TextView) findViewById(R.id.tv_shake_content);
        mTVShakeContent.setText(shakeSensitivityNames[preferences.get("pref_shake_mode", 1)]);
        mTVFormat = (TextView) findViewById(R.id.tv_format);
        mTVFormat.setText(imageFormatNames[preferences.get("pref_format", 0)]);

        // Compares the saved switch state with what is actually running. If the switch was saved
        // as on but the service is absent, consent is requested again after 500 ms, by which time
        // the switch listeners are attached.
        boolean isRunning = AppUtils.isServiceRunning(this, ScreenService.class.getName());

        if (serviceRunning && !isRunning) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScreenCapture();
                }
            }, 500);
        }

        // The quick-action visibility tracking begins only once the content is shown.
        registerScrollListener();
    }

    /**
     * Checks if a new version of the app is available and alerts user to update.
     */
    private void checkForUpdate() {
        // Runs only with a network connection, and counts each such check under version_code.
        if (ConnectionUtils.isConnected(this)) {
            AppPrefs prefs = AppPrefs.getInstance(this);
            // The stored value works as a counter and is incremented on every connected check. The
            // update screen opens when the remote version is higher than the installed one and the
            // count before incrementing is a multiple of 3. Counts 0, 3 and 6 match the first,
            // fourth and seventh connected checks.
            int openCount = prefs.get("version_code", 0);

            prefs.put("version_code", openCount + 1);
            try {
                long versionCode = remoteConfig.getLong("app_version");
                if (versionCode > AppUtils.getVersionCode(this)
                        && openCount % 3 == 0) {
                    openActivity(DialogUpdate.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a scroll listener for the main content.
     * Calls function to hide/show quickAction floating button.
     */
    private void registerScrollListener() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Shows the quick-action button only when scrolled fully to the top (scrollY 0).
                // Any downward scroll makes it INVISIBLE, which keeps its layout space.
                quickActionBtn.setVisibility(scrollView.getScrollY() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Invokes user with the screen capture permission screen.
     */
    private void startScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The result returns to onActivityResult, which branches only on resultCode.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
    }

    @Override
    protected void onReady() {
        checkForUpdate();
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    // --------------------------------------
    // region (Button OnClick)

    /**
     * Callback method for clicking the rate button.
     */
    @OnClick(R.id.rate_btn)
    void clickedRateDialog() {
        new RateDialog(MainActivity.this).show(false);
        logEvent("CLICKED RATE DIALOG", null);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Callback method for clicking the permission button.
     */
    @OnClick(R.id.main_grant_permission)
    void grantPermission() {
        // Runs the same three-way check again, so a tap after access was granted in system
        // settings reveals the content.
        checkStoragePermission();
    }

    /**
     * Callback method for clicking the gallery button.
     */
    @OnClick(R.id.gallery_btn)
    void navigateGallery() {
        startActivity(GalleryActivity.createIntent(this));
        logEvent("NAVIGATE GALLERY", null);
    }

    // end region (Button OnClick)
    // --------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If consent is given, the projection data goes to ScreenService.launch. Otherwise the
        // service switch is unchecked, which runs onCheckedChanged: it stores false and sends the
        // stop action.
        if (resultCode == RESULT_OK) {
            ScreenService.launch(this, data);
        } else {
            mSBService.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            logEvent("EXIT APP", null);
            super.onBackPressed();
        } else {
            // The reset is posted 2000 ms later. Presses at 0 ms and 1500 ms exit; presses at 0 ms
            // and 2500 ms only show the toast twice.
            backPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;

                }
            }, 2000);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores the preference and mirrors it in a field before acting, so the stored
        // value is already current when the delayed action is sent.
        switch (buttonView.getId()) {
            // Service checked state changed, update app state, start/stop service
            case R.id.sb_service:
                preferences.put("pref_service_state", isChecked);
                serviceRunning = isChecked;

                // Turning on needs user consent first, so the service starts from
                // onActivityResult, not here. Turning off sends the stop action.
                if (isChecked) {
                    startScreenCapture();
                } else {
                    sendServiceAction("action_stop_service");
                }
                break;

            // Floating button preference checked state changed, update preferences and floating service if running
            case R.id.sb_float_button:
                preferences.put("pref_float_state", isChecked);
                floatingEnabled = isChecked;
                // While the service flag is false, only the preference and field change and no
                // intent is sent.
                if (serviceRunning) {
                    if (floatingEnabled) {
                        sendServiceAction("action_start_floating");
                    } else {
                        sendServiceAction("action_stop_floating");
                    }
                }
                break;

            // Shake detection checked state changed, update preferences and shake detection service if running
            case R.id.sb_shake:
                preferences.put("pref_shake_state", isChecked);
                shakeEnabled = isChecked;

                if (serviceRunning) {
                    if (shakeEnabled) {
                        sendServiceAction("action_start_shake");
                    } else {
                        sendServiceAction("action_stop_shake");
                    }
                }
                break;

            case R.id.sb_swipe:
                preferences.put("pref_swipe_state", isChecked);
                swipeEnabled = isChecked;

                if (serviceRunning) {
                    if (swipeEnabled) {
                        sendServiceAction("action_start_swipe");
                    } else {
                        sendServiceAction("action_stop_swipe");
                    }
                }
                break;

            case R.id.sb_sound:
                preferences.put("pref_sound_state", isChecked);
                soundEnabled = isChecked;
                if (serviceRunning) {
                    // One action covers both states, and pref_sound_state is written before it is
                    // sent.
                    sendServiceAction("action_sound_change");
                }
                break;
        }
    }

    // --------------------------------------
    // region (Lifecycle)
    // --------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init uses the bound switches and containers, so views must already be bound when
        // super.onCreate returns.
        init();
    }

    @OnClick(R.id.quickaction_btn)
    void openQuickAction() {
        try {
            // The dialog is shown before its window is adjusted, and the layout is set on the
            // window again after the new attributes are applied.
            AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.layout_quickaction).create();
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wmlp = window.getAttributes();
                // Aligned to the right, with no dimming behind it, shifted 120 px up and 50 px in
                // from the right edge.
                wmlp.gravity = Gravity.RIGHT;
                wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                wmlp.y = -120;
                wmlp.x = 50;

                window.setAttributes(wmlp);
                window.setContentView(R.layout.layout_quickaction);

                final LinearLayout container = window.findViewById(R.id.container);

                // Both buttons dismiss the dialog before leaving, so it does not stay open over
                // the activity.
                container.findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(FeedbackActivity.createIntent(MainActivity.this));
                        logEvent("GO FEEDBACK", null);
                    }
                });

                container.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtils.shareApp(MainActivity.this, getPackageName());
                        logEvent("GO SHARE", null);
                    }
                });

                // Runs once, after the first layout pass: it sizes the window to its content and
                // applies the rounded background, then removes itself so later layouts don't
                // repeat the work.
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_radius));
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure while building the dialog is printed, and the tap has no further effect.
            ex.printStackTrace();
        }
    }

    // end region (Lifecycle)
    // --------------------------------------

    @OnClick({R.id.view_service, R.id.view_float, R.id.view_shake, R.id.view_swipe,
            R.id.view_sound, R.id.view_format, R.id.layout_sb_swipe, R.id.layout_sb_shake})
    public void switchButton(View view) {
        // Toggle rows flip their switch, which goes through onCheckedChanged. List rows open a
        // single-choice dialog with the stored index preselected.
        switch (view.getId()) {
            case R.id.view_service:
                mSBService.setChecked(!mSBService.isChecked());
                logEvent("TOGGLE SCREEN CAPTURE SERVICE", null);
                break;

            case R.id.view_float:
                mSBFloat.setChecked(!mSBFloat.isChecked());
                logEvent("TOGGLE CAPTURE FLOATING BUTTON", null);
                break;

            case R.id.view_shake:
                // The default of 1 matches showMainContent, so the preselected item is the label
                // already on screen.
                int shakePosition = preferences.get("pref_shake_mode", 1);
                new MaterialDialog.DialogBuilder(this)
                        .title(getString(R.string.sensitivity_settings))
                        .items(R.array.sensitivity_settings)
                        .itemsCallbackSingleChoice(shakePosition, new MaterialDialog.ListCallback() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                AppPrefs.getInstance(getApplicationContext()).put("pref_shake_mode", position);
                                // The chosen position is stored and used to index the same array
                                // that fills the list, so the label matches the chosen item.
                                mTVShakeContent.setText(shakeSensitivityNames[position]);
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .show();
                logEvent("TOGGLE SHAKE BUTTON", null);
                break;

            case R.id.view_swipe:
                int swipePosition = preferences.get("pref_swipe_mode", 0);
                new MaterialDialog.DialogBuilder(this)
                        .title(R.string.swipe_corners)
                        .items(R.array.corners)
                        .itemsCallbackSingleChoice(swipePosition, new MaterialDialog.ListCallback() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                AppPrefs.getInstance(getApplicationContext()).put("pref_swipe_mode", position);

                                mTVSwipeContent.setText(swipeCornerNames[position]);
                                // Only the swipe corner choice is pushed to a running service, and
                                // only while swipe detection is on. The shake and format choices
                                // are just stored.
                                if (serviceRunning && swipeEnabled) {
                                    sendServiceAction("action_swipe_select_change");
                                }

                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .show();
                logEvent("TOGGLE SWIPE BUTTON", null);
                break;

            case R.id.view_sound:
                mSBSound.setChecked(!mSBSound.isChecked());
                logEvent("TOGGLE ENABLE SOUND BUTTON", null);
                break;

            case R.id.view_format:
                int fmtPosition = preferences.get("pref_format", 0);
                new MaterialDialog.DialogBuilder(this)
                        .title(R.string.image_format)
                        .items(R.array.image_format)
                        .itemsCallbackSingleChoice(fmtPosition, new MaterialDialog.ListCallback() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                AppPrefs.getInstance(getApplicationContext()).put("pref_format", position);
                                mTVFormat.setText(imageFormatNames[position]);
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .show();
                logEvent("TOGGLE SET SCREENSHOT EXTENSION", null);
                break;

            case R.id.layout_sb_swipe:
                // These rows toggle swipe and shake on or off, while the view_swipe and view_shake
                // rows change their modes.
                mSBSwipe.setChecked(!mSBSwipe.isChecked());
                logEvent("TOGGLE SWIPE BUTTON", null);
                break;

            case R.id.layout_sb_shake:
                mSBShake.setChecked(!mSBShake.isChecked());
                logEvent("TOGGLE SHAKE BUTTON", null);
                break;
        }
    }
}
