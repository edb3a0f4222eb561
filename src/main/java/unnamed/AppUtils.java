/*
 * Static helpers that ask the system about running services and the app's version code, and start
 * share and store intents that link to the app's store page. Each method works only from the
 * context or activity it is given and keeps no state.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melsalin.screenshot.R;

public class AppUtils {
  private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

  public static boolean isServiceRunning(Context context, String className) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service; the match is on the full class name, so a
    // simple name never matches.
    for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (className.equals(info.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  public static void shareApp(Activity activity, String packageName) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    // The shared text is the https store link, e.g. STORE_URL followed by the given package name.
    intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + packageName);
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
  }

  /**
   * Opens the app's store page in the store app, or in the browser when no store app is there.
   */
  public static void openStore(Activity activity) {
    String packageName = activity.getPackageName();
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
    }
  }

  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package yields 0 instead of throwing.
      return 0;
    }
  }
}
