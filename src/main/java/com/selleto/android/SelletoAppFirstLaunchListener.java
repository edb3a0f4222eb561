package com.selleto.android;

/**
 * SelletoAppFirstLaunchListener
 *
 * Notify developer through onFirstLaunch() method when the installed app launched for the first time
 * Developer can handle a bit of special routine for when ever the app first launched
 *
 */

public interface SelletoAppFirstLaunchListener {
    public void onFirstLaunch();
}
