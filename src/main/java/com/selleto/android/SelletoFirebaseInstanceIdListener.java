/*
 * Handles Firebase token refreshes by getting a token, subscribing the stored topics again, saving
 * the token, instance ID and sender ID in SelletoProperties, and then reporting the installation.
 * It calls Selleto.getInstance directly, so Selleto.initialize must have run in the process first.
 * The token scope is decoded once at class load.
 */
package com.selleto.android;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SelletoFirebaseInstanceIdListener extends FirebaseInstanceIdService {
    /**
     * Set by the static block at the end of the class, which must run before any token request
     * uses it.
     */
    private static final String tokenScope;

    /**
     * Subclasses can override this hook; the default passes null, which makes Selleto subscribe
     * every stored topic again.
     */
    protected void onSubcribeTopics() {
        Selleto.getInstance().subcribeMessageTopics(null);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        SelletoProperties properties = SelletoProperties.with(SelletoFirebaseInstanceIdListener.this);

        String firebaseToken = instanceId.getToken();

        String firebaseSenderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();

        // Requests a token only when the cached one is empty; a failure is printed and the empty
        // value is still stored below.
        if (TextUtils.isEmpty(firebaseToken)) {
            try {
                firebaseToken = instanceId.getToken(firebaseSenderId, SelletoFirebaseInstanceIdListener.tokenScope);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.onSubcribeTopics();

        String firebaseInstanceId = instanceId.getId();

        properties.setFirebaseToken(firebaseToken);
        properties.setFirebaseInstanceId(firebaseInstanceId);
        properties.setFirebaseSenderId(firebaseSenderId);

        // Passing this Service makes trackAppInstallation send the work to MeasurementService
        // through an intent.
        Selleto.getInstance().trackAppInstallation(this);
    }

    // decodes the stored value with a repeating xor key
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 68;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 55;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        tokenScope = new String(chars).intern();
    }
}
