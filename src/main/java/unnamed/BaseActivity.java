/*
 * Base screen that gets the remote config, inflates the subclass's layout, binds its views and
 * sets up its toolbar before it hands over to onReady. It also offers helpers that start
 * activities, show toasts and log analytics events.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public abstract class BaseActivity extends AppCompatActivity {
  protected FirebaseRemoteConfig remoteConfig;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The order matters: views must be inflated before binding, and binding must come before
    // setupToolbar and onReady can use bound fields.
    super.onCreate(savedInstanceState);
    remoteConfig = FirebaseRemoteConfig.getInstance();
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    setupToolbar();
    onReady();
  }

  protected abstract Integer getLayoutId();

  protected abstract void setupToolbar();

  /** Runs once the layout is bound and the toolbar set up. */
  protected void onReady() {
  }

  protected void openActivity(Class<?> activityClass) {
    startActivity(new Intent(this, activityClass));
  }

  protected void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  protected void logEvent(String name, Bundle params) {
    FirebaseAnalytics.getInstance().logEvent(name, params);
  }
}
