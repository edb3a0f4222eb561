// Replacement for Fast Android Networking's error (android-networking, not served): a request that
// got no response, with the HTTP code (0 when none) and the error body when there is one.
package unnamed;

public class NetworkError extends Exception {
  private final int errorCode;
  private final String errorBody;

  public NetworkError(int errorCode, String errorBody, Throwable cause) {
    super(cause);
    this.errorCode = errorCode;
    this.errorBody = errorBody;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorBody() {
    return errorBody;
  }
}
