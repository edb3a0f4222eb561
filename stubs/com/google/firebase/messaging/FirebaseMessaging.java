// Stand-in for Firebase Cloud Messaging (not served): keeps the topics it is subscribed to in the
// process instead of telling a server.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
  private static FirebaseMessaging instance;
  private final Set<String> topics = new LinkedHashSet<>();

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  public synchronized void subscribeToTopic(String topic) {
    topics.add(topic);
  }

  public synchronized void unsubscribeFromTopic(String topic) {
    topics.remove(topic);
  }
}
