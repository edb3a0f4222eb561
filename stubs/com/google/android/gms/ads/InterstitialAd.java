// Stand-in for the AdMob interstitial (Play services, not served): no ad network behind it. A load
// completes on the main thread with onAdLoaded; show reports onAdOpened and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
  private String adUnitId;
  private boolean immersiveMode;
  private AdListener adListener;
  private boolean loading;
  private boolean loaded;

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
    return loaded;
  }

  public void loadAd(AdRequest request) {
    loading = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      loading = false;
      loaded = true;
      if (adListener != null) {
        adListener.onAdLoaded();
      }
    });
  }

  public void show() {
    if (loaded) {
      loaded = false;
      if (adListener != null) {
        adListener.onAdOpened();
      }
    }
  }
}
