// Stand-in for Firebase Instance ID (not served): the id is made on this device and kept for the
// process; no token server can be reached, so there is no token and asking for one fails as it does
// offline.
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

  public String getId() {
    return id;
  }

  public String getToken() {
    return null;
  }

  public String getToken(String senderId, String scope) throws IOException {
    throw new IOException("SERVICE_NOT_AVAILABLE");
  }
}
