// Stand-in for Firebase's options (not served): holds the sender id; c() is the obfuscated name of
// getGcmSenderId().
package com.google.firebase;

public final class FirebaseOptions {
  private final String senderId;

  FirebaseOptions(String senderId) {
    this.senderId = senderId;
  }

  public String c() {
    return senderId;
  }
}
