/*
 * An entry screen that asks the user to accept a policy before MainActivity opens. If
 * PreferenceStore already holds the agreement flag, the policy area is hidden and MainActivity
 * starts after a delay. Otherwise the accept button stores the flag and moves on, while tapping
 * the policy text opens PolicyActivity.
 */
package com.melsalin.screenshot;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import unnamed.ActivityTracker;
import unnamed.BaseActivity;
import unnamed.PreferenceStore;

public class SplashActivity extends BaseActivity {
    private PreferenceStore preferences;

    @BindView(R.id.splash_policy)
    TextView policyText;

    @BindView(R.id.policy_container)
    RelativeLayout policyContainer;

    /**
     * Left empty: this screen sets up no toolbar.
     */
    @Override
    protected void setupToolbar() {

    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_splash;
    }

    @OnClick(R.id.accept_policy_btn)
    void acceptPolicy() {
        // MainActivity is opened before the flag is written; the stored flag makes later launches
        // skip the policy prompt.
        openActivity(MainActivity.class);
        preferences.setBoolean(preferences.agreePolicyKey, true);
        finish();
    }

    @OnClick(R.id.splash_policy)
    void navigatePolicy() {
        openActivity(PolicyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceStore.getInstance(this);
        if (preferences.getBoolean(preferences.agreePolicyKey)) {
            policyContainer.setVisibility(View.GONE);
            // After a 1500 ms delay on a Handler for the current thread's looper, MainActivity
            // opens and this screen finishes, so back does not return here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openActivity(MainActivity.class);
                    finish();
                }
            }, 1500);
        }
        // This runs in both cases; the policy string is parsed as HTML, so its markup shows as
        // styled text.
        policyText.setText(Html.fromHtml(getString(R.string.splash_policy)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.track(this);
    }
}
