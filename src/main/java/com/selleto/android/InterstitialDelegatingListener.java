/*
 * Wraps an interstitial's AdListener callbacks so that each one first runs the AdListener base
 * behavior and then goes to an optional caller-supplied listener. On load it also shows
 * interstitialAd at once. A null listener is allowed, and callbacks are then handled only by the
 * base class.
 */
package com.selleto.android;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialDelegatingListener extends AdListener
{

	final AdListener listener;
	final InterstitialAd interstitialAd;
	final Selleto selleto;

	InterstitialDelegatingListener(Selleto selleto, InterstitialAd interstitialad, AdListener adlistener)
	{
		super();
		this.selleto = selleto;
		interstitialAd = interstitialad;
		listener = adlistener;
	}

	@Override
	public void onAdClicked()
	{
		super.onAdClicked();
		if (listener != null) listener.onAdClicked();
	}

	@Override
	public void onAdClosed()
	{
		super.onAdClosed();
		if (listener != null) listener.onAdClosed();
	}

	@Override
	public void onAdFailedToLoad(int i)
	{
		super.onAdFailedToLoad(i);
		int guard = SelletoProperties.guard;
		AdListener delegate = listener;
		if (guard == 0)
		{
			if (delegate == null) return;
		}
		delegate.onAdFailedToLoad(i);
	}

	@Override
	public void onAdImpression()
	{
		super.onAdImpression();
		if (listener != null) listener.onAdImpression();
	}

	@Override
	public void onAdLeftApplication()
	{
		super.onAdLeftApplication();
		if (listener != null) listener.onAdLeftApplication();
	}

	@Override
	public void onAdLoaded()
	{
		int guard = SelletoProperties.guard;
		// The ad is shown before the wrapped listener hears of the load, and the base onAdLoaded
		// is not called here.
		interstitialAd.show();
		AdListener delegate = listener;
		if (guard == 0)
		{
			if (delegate == null) return;
		}
		delegate.onAdLoaded();
	}

	@Override
	public void onAdOpened()
	{
		super.onAdOpened();
		if (listener != null) listener.onAdOpened();
	}
}
