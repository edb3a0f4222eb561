/*
 * Listener that shows its interstitial as soon as it finishes loading, leaving every other
 * callback to AdListener's defaults.
 */
package com.selleto.android;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialLoadListener extends AdListener
{

	final InterstitialAd interstitialAd;
	final Selleto selleto;

	InterstitialLoadListener(Selleto selleto, InterstitialAd interstitialad)
	{
		super();
		this.selleto = selleto;
		interstitialAd = interstitialad;
	}

	@Override
	public void onAdLoaded()
	{
		super.onAdLoaded();
		interstitialAd.show();
	}
}
