// Stand-in for the AdMob ad listener (Play services, not served): callbacks that do nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClicked() {
  }

  public void onAdClosed() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdImpression() {
  }

  public void onAdLeftApplication() {
  }

  public void onAdLoaded() {
  }

  public void onAdOpened() {
  }
}
