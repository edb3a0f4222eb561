// Stand-in for the AdMob interstitial (Play services, not served): there is no ad network behind it,
// so every load ends, on the main thread, in onAdFailedToLoad with no fill, and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
  private String adUnitId;
  private boolean immersiveMode;
  private AdListener adListener;
  private boolean loading;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setImmersiveMode(boolean immersiveMode) {
    this.immersiveMode = immersiveMode;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public boolean isLoading() {
    return loading;
  }

  public boolean isLoaded() {
    return false;
  }

  public void loadAd(AdRequest request) {
    loading = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      loading = false;
      if (adListener != null) {
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
      }
    });
  }

  public void show() {
    Log.w("InterstitialAd", "No ad loaded for " + adUnitId + "; nothing shown");
  }
}
