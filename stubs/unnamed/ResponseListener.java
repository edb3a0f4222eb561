// Replacement for Fast Android Networking's OkHttp response listener (android-networking, not
// served).
package unnamed;

import okhttp3.Response;

public interface ResponseListener {
  void onResponse(Response response);

  void onError(NetworkError error);
}
