/*
 * Holds the settings chosen on Builder: logging, dev key, the device id and policy data switches,
 * the encryptor and the first launch listeners. Each Builder method sets one field and returns the
 * builder for chaining, and build copies the fields into a new options object. attachFirebaseApp
 * is the exception: it acts at once instead of setting a field.
 */
package com.selleto.android;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Options given to {@link Selleto#initialize(Context, SelletoOptions)}, made with {@link Builder}.
 */
public final class SelletoOptions {

    /**
     * Boxed, so it stays null when enableLogger was never called, which callers can tell apart
     * from false.
     */
    private final Boolean loggerEnabled;
    private final String devKey;
    private final boolean retrieveDeviceIdEnabled;
    private final boolean policyDataEnabled;
    private final SelletoPolicyEncryptor policyEncryptor;
    private final List<SelletoAppFirstLaunchListener> firstLaunchListeners;

    private SelletoOptions(Builder builder) {
        this.loggerEnabled = builder.loggerEnabled;
        this.devKey = builder.devKey;
        this.retrieveDeviceIdEnabled = builder.retrieveDeviceIdEnabled;
        this.policyDataEnabled = builder.policyDataEnabled;
        this.policyEncryptor = builder.policyEncryptor;
        // The list object itself is shared, not copied, so listeners added to the builder after
        // build also appear here.
        this.firstLaunchListeners = builder.firstLaunchListeners;
    }

    public Boolean isLoggerEnabled() {
        return loggerEnabled;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isRetrieveDeviceIdEnabled() {
        return retrieveDeviceIdEnabled;
    }

    public boolean isPolicyDataEnabled() {
        return policyDataEnabled;
    }

    public SelletoPolicyEncryptor getPolicyEncryptor() {
        return policyEncryptor;
    }

    public List<SelletoAppFirstLaunchListener> getFirstLaunchListeners() {
        return firstLaunchListeners;
    }

    public static final class Builder {

        private final Context context;
        private Boolean loggerEnabled;
        private String devKey;
        private boolean retrieveDeviceIdEnabled;
        private boolean policyDataEnabled;
        /**
         * MD5 unless withPolicyEncryptor picks another; passing null there stores null.
         */
        private SelletoPolicyEncryptor policyEncryptor = SelletoPolicyEncryptor.MD5;
        private final List<SelletoAppFirstLaunchListener> firstLaunchListeners = new ArrayList<>();

        public Builder(Context context) {
            // The application context is kept when there is one, so the builder does not hold an
            // activity; attachFirebaseApp uses this context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder enableLogger(boolean enabled) {
            this.loggerEnabled = enabled;
            return this;
        }

        public Builder withDevKey(String devKey) {
            this.devKey = devKey;
            return this;
        }

        /**
         * Starts the Firebase app the message topics and the instance id need.
         */
        public Builder attachFirebaseApp() {
            // Runs at call time, not at build.
            FirebaseApp.initializeApp(context);
            return this;
        }

        public Builder enableRetrieveDeviceId() {
            // There are no matching disable methods: these switches only turn on and stay false
            // when never called.
            this.retrieveDeviceIdEnabled = true;
            return this;
        }

        public Builder enablePolicyData() {
            this.policyDataEnabled = true;
            return this;
        }

        public Builder withPolicyEncryptor(SelletoPolicyEncryptor policyEncryptor) {
            this.policyEncryptor = policyEncryptor;
            return this;
        }

        public Builder addFirstLaunchListener(SelletoAppFirstLaunchListener listener) {
            this.firstLaunchListeners.add(listener);
            return this;
        }

        public SelletoOptions build() {
            return new SelletoOptions(this);
        }
    }
}
