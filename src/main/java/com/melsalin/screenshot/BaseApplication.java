/*
 * Starts the analytics library when the application process is created, so it is configured before
 * any activity runs, then identifies the current user.
 */
package com.melsalin.screenshot;

import android.app.Application;

import com.selleto.android.Selleto;
import com.selleto.android.SelletoOptions;
import com.selleto.android.SelletoPolicyEncryptor;

public class BaseApplication extends Application{

    private void initAnalytics() {
        SelletoOptions options = new SelletoOptions.Builder(this)
                .withDevKey("YOUR_DEV_KEY")
                .attachFirebaseApp()
                .enableRetrieveDeviceId()
                .enablePolicyData()
                .withPolicyEncryptor(SelletoPolicyEncryptor.AES)
                .build();
        // identifyUser goes through getInstance, so initialize has to run first.
        Selleto.initialize(this, options);
        Selleto.getInstance().identifyUser();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAnalytics();
    }
}
