// Stand-in for Firebase Remote Config (not served): a process-wide table of values that the app or a
// test sets; getLong reads a value back, 0 when it was never set. No server is asked.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;
  private final Map<String, Long> values = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  public void setLong(String key, long value) {
    values.put(key, value);
  }

  public long getLong(String key) {
    Long value = values.get(key);
    return value == null ? 0 : value;
  }
}
