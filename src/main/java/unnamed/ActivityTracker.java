/*
 * Reports the given activity to analytics as the current screen, named by its simple class name.
 */
package unnamed;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ActivityTracker {
  public static void track(Activity activity) {
    FirebaseAnalytics.getInstance().setCurrentScreen(activity.getClass().getSimpleName());
  }
}
