// Replacement for Fast Android Networking's POST request (android-networking, not served): sends the
// body with its headers and query parameters on the client given to Networking.initialize, and hands
// the response, or the failure, to the listener.
package unnamed;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class PostRequest {
  private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

  private final Request request;

  private PostRequest(Request request) {
    this.request = request;
  }

  public void send(final ResponseListener listener) {
    Networking.client().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        listener.onError(new NetworkError(0, null, e));
      }

      @Override
      public void onResponse(Call call, Response response) {
        // Every response goes to onResponse here, whatever its HTTP status, on an OkHttp
        // background thread. Fast Android Networking instead sends codes of 400 and up to onError
        // and delivers on the main thread.
        listener.onResponse(response);
      }
    });
  }

  public static final class Builder {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private RequestPriority priority = RequestPriority.MEDIUM;
    private byte[] body = new byte[0];

    Builder(String url) {
      this.url = url;
    }

    public Builder addHeader(String name, String value) {
      headers.put(name, value);
      return this;
    }

    public Builder addQueryParameter(String name, String value) {
      queryParameters.put(name, value);
      return this;
    }

    public Builder setPriority(RequestPriority priority) {
      this.priority = priority;
      return this;
    }

    public Builder setBody(byte[] body) {
      this.body = body;
      return this;
    }

    public PostRequest build() {
      HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
      for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
        urlBuilder.addQueryParameter(parameter.getKey(), parameter.getValue());
      }
      Request.Builder request = new Request.Builder()
          .url(urlBuilder.build())
          .tag(RequestPriority.class, priority)
          .post(RequestBody.create(OCTET_STREAM, body));
      for (Map.Entry<String, String> header : headers.entrySet()) {
        request.addHeader(header.getKey(), header.getValue());
      }
      return new PostRequest(request.build());
    }
  }
}
