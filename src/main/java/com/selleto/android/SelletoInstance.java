/*
 * Builds two JSON objects describing this install. uuid holds a random install id kept in the
 * library's extra preferences and, when the options allow it, the Android ID, each passed through
 * protect. app holds the package, version, install source, locale and SDK level. protect returns
 * values as they are unless policy data is on; then it picks a digest or a cipher by the
 * configured encryptor.
 */
package com.selleto.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.selleto.android.util.AppUtil;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes this install: who it is ({@link #uuid()}) and which app it is ({@link #app()}).
 */
public final class SelletoInstance {

    private static final String KEY_INSTALL_ID = "install_id";

    private final Context context;
    private final SelletoProperties properties;

    private SelletoInstance(Context context) {
        this.context = context;
        this.properties = SelletoProperties.with(context);
    }

    public static SelletoInstance with(Context context) {
        return new SelletoInstance(context);
    }

    /**
     * @return the install id and, when allowed, the device id; with policy data enabled both are
     * protected by the chosen {@link SelletoPolicyEncryptor}
     */
    public JSONObject uuid() throws JSONException {
        JSONObject uuid = new JSONObject();
        // Every call returns the same install id, because installId saves the first one it makes.
        uuid.put(KEY_INSTALL_ID, protect(installId()));
        if (properties.isRetrieveDeviceIdEnabled()) {
            // ANDROID_ID can come back null, and then device_id is left out.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId != null) {
                uuid.put("device_id", protect(deviceId));
            }
        }
        return uuid;
    }

    public JSONObject app() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("package_name", context.getPackageName());
        app.put("version_code", AppUtil.getVersionCode(context));
        app.put("version_name", AppUtil.getVersionName(context));
        app.put("install_source", AppUtil.getInstallSource(context));
        app.put("locale", Locale.getDefault().toString());
        app.put("os_version", Build.VERSION.SDK_INT);
        return app;
    }

    private String installId() {
        SharedPreferences preferences = properties.getExtraPreferences();
        String installId = preferences.getString(KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so the next call in this process reads it back.
            preferences.edit().putString(KEY_INSTALL_ID, installId).apply();
        }
        return installId;
    }

    private String protect(String value) {
        if (!properties.isDataPolicyEnabled()) {
            return value;
        }
        // The encryptor's ordinal goes through EncryptorOrdinalMap to pick a case. A value that
        // maps to no case falls to default and is returned as is.
        switch (EncryptorOrdinalMap.ordinalMap[properties.getEncyptor().ordinal()]) {
            case 1:
                return HashUtil.hexDigest(value);
            case 2:
                return HashUtil.hexDigestWithCharset(value);
            case 3:
                return HashUtil.hexDigestDefaultCharset(value);
            case 4:
                // getBytes uses the platform default charset, and the result is Base64 text of the
                // cipher output keyed by the dev key.
                return CipherUtil.encryptToBase64(value.getBytes(), properties.getDevKey());
            default:
                return value;
        }
    }
}
