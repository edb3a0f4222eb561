// Stand-in for Firebase Analytics (not served): keeps, in order, the event names and screen names it
// is given instead of sending them anywhere.
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
  private static FirebaseAnalytics instance;
  private final List<String> events = new ArrayList<>();
  private final List<String> screens = new ArrayList<>();

  public static synchronized FirebaseAnalytics getInstance() {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    events.add(name);
  }

  public void setCurrentScreen(String screenName) {
    screens.add(screenName);
  }

  public List<String> getEvents() {
    return events;
  }

  public List<String> getScreens() {
    return screens;
  }
}
