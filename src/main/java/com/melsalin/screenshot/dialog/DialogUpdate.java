/*
 * Activity laid out as an update prompt with two buttons. Update opens the store through AppUtils
 * and then finishes; Later only finishes, so either choice closes the prompt.
 */
package com.melsalin.screenshot.dialog;

import android.os.Bundle;
import android.view.View;

import com.melsalin.screenshot.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;

/**
 * Shown as a dialog when a newer version is out: Update opens the store page, Later closes.
 */
public class DialogUpdate extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both handlers end in finish, and the activity sets no result and keeps no state.
        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openStore(DialogUpdate.this);
                finish();
            }
        });
        findViewById(R.id.later_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
