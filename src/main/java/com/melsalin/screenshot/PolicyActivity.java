package com.melsalin.screenshot;

import unnamed.ActivityTracker;
import unnamed.BaseActivity;

/**
 * Shows the privacy policy text, opened from the splash screen's policy link.
 */
public class PolicyActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_policy;
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.track(this);
    }
}
