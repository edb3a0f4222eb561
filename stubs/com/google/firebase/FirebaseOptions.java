// Stand-in for Firebase's options (not served): holds the sender id.
package com.google.firebase;

public final class FirebaseOptions {
  private final String senderId;

  FirebaseOptions(String senderId) {
    this.senderId = senderId;
  }

  public String getGcmSenderId() {
    return senderId;
  }
}
