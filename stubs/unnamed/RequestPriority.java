// Replacement for Fast Android Networking's request priority (android-networking, not served): kept
// on the request as its tag.
package unnamed;

public enum RequestPriority {
  LOW,
  MEDIUM,
  HIGH
}
