// Stand-in for the Firebase app (not served): no Firebase project behind it. initializeApp reads the
// sender id from the app's string resource gcm_defaultSenderId when the app has one.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static FirebaseApp instance;
  private final FirebaseOptions options;

  private FirebaseApp(FirebaseOptions options) {
    this.options = options;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    if (instance == null) {
      int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
      instance = new FirebaseApp(new FirebaseOptions(id == 0 ? null : context.getString(id)));
    }
    return instance;
  }

  public static synchronized FirebaseApp getInstance() {
    if (instance == null) {
      throw new IllegalStateException("FirebaseApp is not initialized");
    }
    return instance;
  }

  public FirebaseOptions getOptions() {
    return options;
  }
}
