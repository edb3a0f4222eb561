// Stand-in for Firebase Cloud Messaging (not served): keeps the topics it is subscribed to in the
// process instead of telling a server. a() is getInstance(), a(topic) subscribeToTopic and b(topic)
// unsubscribeFromTopic, as the SDK calls them.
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

  public static FirebaseMessaging a() {
    return getInstance();
  }

  public synchronized void a(String topic) {
    topics.add(topic);
  }

  public synchronized void b(String topic) {
    topics.remove(topic);
  }
}
