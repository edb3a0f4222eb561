// Stand-in for Firebase Instance ID (not served): the id is made on this device and kept for the
// process; no token server can be reached, so there is no token and asking for one fails as it does
// offline. a()/c()/b()/a(String, String) are the obfuscated names of getInstance(), getToken(),
// getId() and getToken(senderId, scope).
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
  private static FirebaseInstanceId instance;
  private final String id = UUID.randomUUID().toString();

  public static synchronized FirebaseInstanceId getInstance() {
    if (instance == null) {
      instance = new FirebaseInstanceId();
    }
    return instance;
  }

  public static FirebaseInstanceId a() {
    return getInstance();
  }

  public String b() {
    return id;
  }

  public String c() {
    return null;
  }

  public String a(String senderId, String scope) throws IOException {
    throw new IOException("SERVICE_NOT_AVAILABLE");
  }
}
