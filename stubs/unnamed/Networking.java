// Replacement for Fast Android Networking's entry point (android-networking, not served), over the
// served OkHttp: initialize hands it the client to send with, post starts a POST request.
package unnamed;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class Networking {
  private static OkHttpClient client;

  private Networking() {
  }

  public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
    client = okHttpClient;
  }

  static synchronized OkHttpClient client() {
    if (client == null) {
      client = new OkHttpClient();
    }
    return client;
  }

  public static PostRequest.Builder post(String url) {
    return new PostRequest.Builder(url);
  }
}
