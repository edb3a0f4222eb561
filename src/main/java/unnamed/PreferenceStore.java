/*
 * Persists boolean flags in a private SharedPreferences file named "preference" through a single
 * instance created on first use; agreePolicyKey names one such flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
  private static PreferenceStore instance;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  public final String agreePolicyKey="agree_policy";


  private PreferenceStore(Context mContext) {
    this.preferences = mContext.getSharedPreferences("preference",
        mContext.MODE_PRIVATE);
    // One editor is made up front and reused by every setBoolean call.
    editor = preferences.edit();
  }

  public static PreferenceStore getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceStore(context);
    }
    return instance;
  }

  public void setBoolean(String key, boolean value) {
    editor.putBoolean(key, value).apply();
  }

  public boolean getBoolean(String key) {
    // A key that was never set reads as false.
    return preferences.getBoolean(key,false);
  }
}
