/*
 * Shows a text box and a send button. Pressing send builds a mailto email intent that carries the
 * typed text and a subject made from the app name, then starts it. The screen closes only once an
 * email app has taken the intent.
 */
package com.melsalin.screenshot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import unnamed.BaseActivity;

/**
 * Feedback screen: send hands the typed text to an email app.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Callers start the screen with this intent, which carries no extras.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, FeedbackActivity.class);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText feedbackText = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(feedbackText.getText().toString());
            }
        });
    }

    private void sendFeedback(String text) {
        // An empty mailto URI with ACTION_SENDTO limits the choice to apps that handle email
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
            // This line is reached only when startActivity did not throw, so the typed text stays
            // on screen when no email app exists.
            finish();
        } catch (ActivityNotFoundException e) {
            showMessage(getString(R.string.no_email_app));
        }
    }
}
