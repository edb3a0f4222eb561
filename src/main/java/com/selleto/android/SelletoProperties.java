/*
 * Holds the app's persisted settings in one process-wide object backed by the default
 * SharedPreferences, plus a map of further private preference stores opened at construction.
 * Callers reach the object through with(Context), which builds it at most once under a class lock.
 * Every setter on the default store stages a value in one shared editor and flushes it at once
 * with apply or commit, depending on the platform level. The object also listens to its own
 * default store, so writing the topic set raises a separate "topics updated" flag. All key and
 * store names are read by index from a static string table filled when the class loads, before any
 * instance exists.
 */
package com.selleto.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selleto.android.util.AppUtil;
import com.selleto.android.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class SelletoProperties implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled once by the static initializer; every key and store name in the class is read from it
     * by index, so each index must match the order in which entries are decoded.
     */
    private final static String[] _stringTable;

    public static int guard;

    /**
     * Keys in the default store, assigned in the constructor from string-table entries and fixed
     * for the object's lifetime.
     */
    private final String PROPERTY_APP_INSTALLATION_TRACKED;
    private final String PROPERTY_BGA_ALLOWED;
    private final String PROPERTY_BLIP;
    private final String PROPERTY_CL;
    private final String PROPERTY_CONSENT;
    private final String PROPERTY_DEEP_LINK_ALLOWED;
    private final String PROPERTY_DEV_KEY;
    private final String PROPERTY_EMD;
    private final String PROPERTY_ENCRYPTOR;
    private final String PROPERTY_FCM_ALLOWED;
    private final String PROPERTY_FCM_INSTANCE_ID;
    private final String PROPERTY_FCM_SENDER_ID;
    private final String PROPERTY_FCM_TOKEN;
    private final String PROPERTY_IDENTIFY;
    private final String PROPERTY_INSTALL_REFERRER;
    private final String PROPERTY_INSTALL_TIME_STAMP;
    private final String PROPERTY_LOCATION;
    private final String PROPERTY_NET_W_PRIORITY;
    private final String PROPERTY_NOTIFY_ALLOWED;
    private final String PROPERTY_RETRIEVE_DEVICE_ID;
    private final String PROPERTY_REFERRER_TIME_STAMP;
    private final String PROPERTY_RESTRICTED_INT;
    private final String PROPERTY_SUBCRIBE_TOPICS;
    private final String PROPERTY_SUBCRIBE_TOPICS_UPDATED;
    private final String PROPERTY_TT;
    private final String PROPERTY_UNRESTRICTED_DATE;

    /**
     * Store names used as keys into preferenceStores; the isXPrimary checks also compare the
     * stored priority string against them.
     */
    private final String PREFERENCE_EXTRA;
    private final String PREFERENCE_FAN;
    private final String PREFERENCE_GAD;
    private final String PREFERENCE_MVT;
    private final String PREFERENCE_UI;
    private final String PREFERENCE_UX;

    /**
     * A single editor shared by all setters on the default store; each setter stages one value and
     * flushes straight away, so setters called from different threads share the same pending edit.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Maps store names to separate private preference files; filled only in initPreferenceStores,
     * and a lookup for any other name returns null.
     */
    private Map<String, SharedPreferences> preferenceStores;

    /**
     * volatile so that the double-checked lock in with() publishes a fully built object to other
     * threads.
     */
    private static volatile SelletoProperties instance;
    private Context context;

    /**
     * Always ends by throwing, so instances can only come from the Context constructor reached
     * through with().
     */
    private SelletoProperties() {
        // Force use of Context on the constructor
        PROPERTY_DEV_KEY = _stringTable[76];
        PROPERTY_SUBCRIBE_TOPICS_UPDATED = _stringTable[14];
        PROPERTY_INSTALL_TIME_STAMP = _stringTable[73];
        PROPERTY_RETRIEVE_DEVICE_ID = _stringTable[74];
        PROPERTY_CONSENT = _stringTable[37];
        PROPERTY_BLIP = _stringTable[25];
        PROPERTY_LOCATION = _stringTable[23];
        PROPERTY_NET_W_PRIORITY = _stringTable[13];
        PROPERTY_IDENTIFY = _stringTable[26];
        PROPERTY_APP_INSTALLATION_TRACKED = _stringTable[21];
        PROPERTY_EMD = _stringTable[47];
        PROPERTY_TT = _stringTable[54];
        PROPERTY_CL = _stringTable[77];
        PROPERTY_FCM_TOKEN = _stringTable[59];
        PROPERTY_FCM_INSTANCE_ID = _stringTable[30];
        PROPERTY_FCM_SENDER_ID = _stringTable[19];
        PROPERTY_ENCRYPTOR = _stringTable[62];
        PROPERTY_INSTALL_REFERRER = _stringTable[11];
        PROPERTY_REFERRER_TIME_STAMP = _stringTable[64];
        PROPERTY_RESTRICTED_INT = _stringTable[69];
        PROPERTY_UNRESTRICTED_DATE = _stringTable[22];
        PROPERTY_NOTIFY_ALLOWED = _stringTable[36];
        PROPERTY_FCM_ALLOWED = _stringTable[38];
        PROPERTY_DEEP_LINK_ALLOWED = _stringTable[39];
        PROPERTY_BGA_ALLOWED = _stringTable[52];
        PROPERTY_SUBCRIBE_TOPICS = _stringTable[31];
        PREFERENCE_FAN = _stringTable[55];
        PREFERENCE_GAD = _stringTable[53];
        PREFERENCE_MVT = _stringTable[43];
        PREFERENCE_UI = _stringTable[40];
        PREFERENCE_UX = _stringTable[32];
        PREFERENCE_EXTRA = _stringTable[60];
        preferenceStores = new HashMap<>(6);

        throw new RuntimeException(_stringTable[17]);
    }

    /**
     * Order matters: context must be set before the default store is opened and before
     * initPreferenceStores calls getSharedPreferences on it, and the shared editor is created from
     * the same default store the listener is registered on.
     */
    private SelletoProperties(Context context) {
        PROPERTY_DEV_KEY = _stringTable[76];
        PROPERTY_SUBCRIBE_TOPICS_UPDATED = _stringTable[14];
        PROPERTY_INSTALL_TIME_STAMP = _stringTable[68];
        PROPERTY_RETRIEVE_DEVICE_ID = _stringTable[7];
        PROPERTY_CONSENT = _stringTable[37];
        PROPERTY_BLIP = _stringTable[25];
        PROPERTY_LOCATION = _stringTable[23];
        PROPERTY_NET_W_PRIORITY = _stringTable[51];
        PROPERTY_IDENTIFY = _stringTable[26];
        PROPERTY_APP_INSTALLATION_TRACKED = _stringTable[21];
        PROPERTY_EMD = _stringTable[4];
        PROPERTY_TT = _stringTable[54];
        PROPERTY_CL = _stringTable[3];
        PROPERTY_FCM_TOKEN = _stringTable[46];
        PROPERTY_FCM_INSTANCE_ID = _stringTable[30];
        PROPERTY_FCM_SENDER_ID = _stringTable[5];
        PROPERTY_ENCRYPTOR = _stringTable[2];
        PROPERTY_INSTALL_REFERRER = _stringTable[11];
        PROPERTY_REFERRER_TIME_STAMP = _stringTable[64];
        PROPERTY_RESTRICTED_INT = _stringTable[16];
        PROPERTY_UNRESTRICTED_DATE = _stringTable[75];
        PROPERTY_NOTIFY_ALLOWED = _stringTable[36];
        PROPERTY_FCM_ALLOWED = _stringTable[28];
        PROPERTY_DEEP_LINK_ALLOWED = _stringTable[39];
        PROPERTY_BGA_ALLOWED = _stringTable[52];
        PROPERTY_SUBCRIBE_TOPICS = _stringTable[34];
        PREFERENCE_FAN = _stringTable[55];
        PREFERENCE_GAD = _stringTable[53];
        PREFERENCE_MVT = _stringTable[43];
        PREFERENCE_UI = _stringTable[40];
        PREFERENCE_UX = _stringTable[32];
        PREFERENCE_EXTRA = _stringTable[60];
        preferenceStores = new HashMap<>(6);

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Registering here lets onSharedPreferenceChanged react to writes of the topic set,
        // including those made by this class's own setters.
        preferences.registerOnSharedPreferenceChangeListener(this);
        editor = preferences.edit();
        initPreferenceStores();
    }

    /**
     * apply queues the disk write and returns at once; commit, used only below API level 9 where
     * apply does not exist, blocks until the write finishes.
     */
    private void commitEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Each put opens a private file by one table name and files it under another as the map key;
     * these map keys are the only names processConfig accepts as its preferenceStore argument.
     */
    private void initPreferenceStores() {
        preferenceStores.put(PREFERENCE_GAD, context.getSharedPreferences(_stringTable[42], Context.MODE_PRIVATE));
        preferenceStores.put(_stringTable[1], context.getSharedPreferences(_stringTable[78], Context.MODE_PRIVATE));
        preferenceStores.put(PREFERENCE_MVT, context.getSharedPreferences(_stringTable[20], Context.MODE_PRIVATE));
        preferenceStores.put(_stringTable[63], context.getSharedPreferences(_stringTable[49], Context.MODE_PRIVATE));
        preferenceStores.put(_stringTable[15], context.getSharedPreferences(_stringTable[41], Context.MODE_PRIVATE));
        preferenceStores.put(_stringTable[65], context.getSharedPreferences(_stringTable[45], Context.MODE_PRIVATE));
    }

    /**
     * The unlocked null test skips the lock once the object exists; the locked retest stops two
     * threads that both saw null from building two objects. Only the first caller's context is
     * kept, and contexts passed on later calls are ignored.
     */
    public static SelletoProperties with(Context context) {

        if (instance == null) {

            synchronized (SelletoProperties.class) {

                if (instance == null) {
                    instance = new SelletoProperties(context);
                }
            }
        }

        return instance;
    }

    /**
     * Stores the current time in milliseconds; because that value is positive, isFirstLaunch
     * reports false afterwards, and setRestrictedInt uses it as the base for the unrestricted
     * date.
     */
    void setInstallTimeStamp() {
        editor.putLong(PROPERTY_INSTALL_TIME_STAMP, System.currentTimeMillis());
        commitEditor(editor);
    }

    void setEncryptor(int encryptor) {
        editor.putInt(PROPERTY_ENCRYPTOR, encryptor);
        commitEditor(editor);
    }

    void setDevKey(String value) {
        editor.putString(_stringTable[29], value);
        commitEditor(editor);
    }

    /**
     * Any existing set is removed first and the new one is put in the same pending edit; the
     * resulting change fires onSharedPreferenceChanged, which sets the updated flag.
     */
    void setSubscribeTopics(Set<String> subscribeTopics) {

        if (preferences.contains(PROPERTY_SUBCRIBE_TOPICS))
            editor.remove(PROPERTY_SUBCRIBE_TOPICS);

        editor.putStringSet(PROPERTY_SUBCRIBE_TOPICS, subscribeTopics);
        commitEditor(editor);
    }

    /**
     * Only half of the check: isRetrieveDeviceIdEnabled also requires a stored permission result.
     */
    void setRetrieveDeviceId(boolean value) {
        editor.putBoolean(PROPERTY_RETRIEVE_DEVICE_ID, value);
        commitEditor(editor);
    }

    public void allowBga(boolean value) {
        editor.putBoolean(_stringTable[72], value);
        commitEditor(editor);
    }

    public void allowDeepLink(boolean value) {
        editor.putBoolean(PROPERTY_DEEP_LINK_ALLOWED, value);
        commitEditor(editor);
    }

    public void allowFcm(boolean value) {
        editor.putBoolean(PROPERTY_FCM_ALLOWED, value);
        commitEditor(editor);
    }

    public void allowNotify(boolean value) {
        editor.putBoolean(PROPERTY_NOTIFY_ALLOWED, value);
        commitEditor(editor);
    }

    void setFirebaseSenderId(String firebaseSenderId) {
        editor.putString(PROPERTY_FCM_SENDER_ID, firebaseSenderId);
        commitEditor(editor);
    }

    void setConsentFlag(boolean value) {
        editor.putBoolean(PROPERTY_CONSENT, value);
        commitEditor(editor);
    }

    /**
     * Defaults to true when never set, whereas most flags read here default to false.
     */
    public boolean getCl() {
        return preferences.getBoolean(PROPERTY_CL, true);
    }

    public Context getContext() {
        return context;
    }

    public String getDevKey() {
        return preferences.getString(PROPERTY_DEV_KEY, _stringTable[18]);
    }

    /**
     * Stored as an int that defaults to 0 when never set, and converted through
     * SelletoPolicyEncryptor.valueOf.
     */
    public SelletoPolicyEncryptor getEncyptor() {
        return SelletoPolicyEncryptor.valueOf(preferences.getInt(PROPERTY_ENCRYPTOR, 0));
    }

    public SharedPreferences getExtraPreferences() {
        return preferenceStores.get(PREFERENCE_EXTRA);
    }

    public SharedPreferences getFANPreferences() {
        return preferenceStores.get(PREFERENCE_FAN);
    }

    public String getFirebaseInstanceId() {
        return preferences.getString(_stringTable[8], "");
    }

    public String getFirebaseSenderId() {
        return preferences.getString(PROPERTY_FCM_SENDER_ID, "");
    }

    public String getFirebaseToken() {
        return preferences.getString(PROPERTY_FCM_TOKEN, "");
    }

    public SharedPreferences getGADPreferences() {
        return preferenceStores.get(_stringTable[67]);
    }

    public String getInstallReferrer() {
        return preferences.getString(PROPERTY_INSTALL_REFERRER, "");
    }

    public long getInstallTimeStamp() {
        return preferences.getLong(PROPERTY_INSTALL_TIME_STAMP, 0);
    }

    /**
     * A never-set timestamp reads as 0, so this then returns the epoch instant.
     */
    public Date getInstalledDate() {
        return new Date(getInstallTimeStamp());
    }

    public String getLocation() {
        // Falls back to the default locale's country, upper-cased; for example a device locale of
        // en_US yields "US", and a locale with no country yields an empty string.
        return preferences.getString(PROPERTY_LOCATION, Locale.getDefault().getCountry().toUpperCase());
    }

    public SharedPreferences getMVTPreferences() {
        return preferenceStores.get(_stringTable[50]);
    }

    public String getNetWPriority() {
        return preferences.getString(PROPERTY_NET_W_PRIORITY, "");
    }

    public long getReferrerTimeStamp() {
        return preferences.getLong(PROPERTY_REFERRER_TIME_STAMP, 0);
    }

    public int getRestrictedInt() {
        return preferences.getInt(PROPERTY_RESTRICTED_INT, 0);
    }

    public Set<String> getSubcribeTopics() {
        // When nothing is stored, the fallback is an empty, unmodifiable set inside a synchronized
        // wrapper, so adding to it throws UnsupportedOperationException; callers must copy it
        // before changing it.
        return preferences.getStringSet(PROPERTY_SUBCRIBE_TOPICS, Collections.synchronizedSet(Collections.<String>emptySet()));
    }

    public SharedPreferences getUIPreferences() {
        return preferenceStores.get(PREFERENCE_UI);
    }

    public SharedPreferences getUXPreferences() {
        return preferenceStores.get(PREFERENCE_UX);
    }

    public Date getUnRestrictedDate() {
        // With no stored value, the fallback is the current time at the moment of the call.
        return new Date(preferences.getLong(PROPERTY_UNRESTRICTED_DATE, System.currentTimeMillis()));
    }

    public boolean isAppInstallationTracked() {
        return preferences.getBoolean(PROPERTY_APP_INSTALLATION_TRACKED, false);
    }

    public boolean isBgaAllowed() {
        return preferences.getBoolean(PROPERTY_BGA_ALLOWED, false);
    }

    public boolean isBlip() {
        return preferences.getBoolean(_stringTable[44], false);
    }

    public boolean isDataPolicyEnabled() {
        return preferences.getBoolean(_stringTable[0], false);
    }

    public boolean isDeepLinkAllowed() {
        return preferences.getBoolean(_stringTable[9], false);
    }

    public boolean isEmd() {
        return preferences.getBoolean(PROPERTY_EMD, false);
    }

    public boolean isFANAlive() {
        // Reads from the FAN store rather than the default store, so that name must be present in
        // preferenceStores for the lookup to return a store.
        return getFANPreferences().getBoolean(_stringTable[71], false);
    }

    public boolean isFANPrimary() {
        // setNetWPriority trims and lower-cases what it stores, and this comparison is
        // case-sensitive, so it matches only when the store name equals that normalised value.
        return TextUtils.equals(PREFERENCE_FAN, getNetWPriority());
    }

    public boolean isFcmAllowed() {
        return preferences.getBoolean(PROPERTY_FCM_ALLOWED, true);
    }

    public boolean isFirstLaunch() {
        // Zero or negative, including the unset default of 0, means setInstallTimeStamp has not
        // yet run.
        return getInstallTimeStamp() <= 0;
    }

    public boolean isGADALive() {
        return getGADPreferences().getBoolean(_stringTable[71], false);
    }

    public boolean isGADPrimary() {
        return TextUtils.equals(PREFERENCE_GAD, getNetWPriority());
    }

    public boolean isIdentifyTracked() {
        return preferences.getBoolean(PROPERTY_IDENTIFY, false);
    }

    public boolean isMVTALive() {
        return getMVTPreferences().getBoolean(_stringTable[33], false);
    }

    public boolean isMVTPrimary() {
        return TextUtils.equals(PREFERENCE_MVT, getNetWPriority());
    }

    public boolean isMidNight() {

        // Calendar.getInstance uses the device's default time zone and locale.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        System.out.println(_stringTable[66] + currentHour);
        // The window runs from 22:00 through 05:59 local time: hour 23 or hour 3 returns true,
        // while hour 6 or hour 21 returns false.
        return (currentHour >= 0 && currentHour <= 5) || currentHour >= 22;
    }

    public boolean isNotifyAllowed() {
        return preferences.getBoolean(_stringTable[70], false);
    }

    /**
     * Restriction holds only when a positive count is stored and the current time is still before
     * the stored unrestricted date; a count of 0 is never restricted, whatever date is stored.
     */
    public boolean isRestricted() {

        if (getRestrictedInt() > 0) {
            return new Date().getTime() < getUnRestrictedDate().getTime();
        }

        return false;
    }

    /**
     * The result is true only when the stored setting and the permission result are both true; the
     * permission is checked live and saved when the marker key is absent, and otherwise the saved
     * result is read back.
     */
    public boolean isRetrieveDeviceIdEnabled() {

        boolean retrieveDeviceIdEnabled = preferences.getBoolean(PROPERTY_RETRIEVE_DEVICE_ID, false);
        boolean hasPermission;

        if (!preferences.contains(_stringTable[61])) {
            hasPermission = AppUtil.hasPermission(context, _stringTable[48]);
            editor.putBoolean(_stringTable[57], hasPermission);
            commitEditor(editor);
        } else {
            hasPermission = preferences.getBoolean(_stringTable[57], false);
        }

        return (retrieveDeviceIdEnabled && hasPermission);
    }

    public boolean isSubcribeTopicsUpdated() {
        return preferences.getBoolean(_stringTable[6], false);
    }

    public boolean isTT() {
        return preferences.getBoolean(_stringTable[56], false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only a change to the topic-set key raises the updated flag; changes to other keys pass
        // through without any effect.
        if (TextUtils.equals(key, PROPERTY_SUBCRIBE_TOPICS))
            setSubcribedTopicsUpdate(true);
    }

    /**
     * Copies each top-level JSON value into the named store using the typed put that matches it; a
     * null config or a store name missing from preferenceStores does nothing. Values that match no
     * branch, such as nested objects, arrays or JSON null, are skipped.
     */
    public void processConfig(JSONObject config, String preferenceStore) {

        if (config != null &&
                preferenceStores.containsKey(preferenceStore)) {

            SharedPreferences.Editor storeEditor = preferenceStores.get(preferenceStore).edit();
            Iterator<String> keys = config.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                try {

                    // config.get can throw JSONException; the catch logs it and moves on to the
                    // next key, so one bad entry does not stop the rest.
                    Object object = config.get(key);

                    // org.json parses whole numbers to Integer when they fit and Long otherwise,
                    // so 5 is stored with putInt and 5000000000 with putLong; 5.0 parses to
                    // Double.
                    if (object instanceof Integer) {
                        storeEditor.putInt(key, (Integer) object);
                        // Each value is flushed as soon as it is staged, not once after the loop.
                        commitEditor(storeEditor);
                    } else if (object instanceof String) {
                        storeEditor.putString(key, (String) object);
                        commitEditor(storeEditor);
                    } else if (object instanceof Boolean) {
                        storeEditor.putBoolean(key, (Boolean) object);
                        commitEditor(storeEditor);
                    } else if (object instanceof Long) {
                        storeEditor.putLong(key, (Long) object);
                        commitEditor(storeEditor);
                    } else if (object instanceof Float || object instanceof Double) {
                        // SharedPreferences has no double type, so doubles are narrowed to float;
                        // for example 0.1 is stored as the nearest float, about 0.100000001.
                        storeEditor.putFloat(key, ((Number) object).floatValue());
                        commitEditor(storeEditor);
                    }
                } catch (Exception e) {

                    SelletoLogger.error(e.getMessage(), e);
                }
            }
        }
    }

    public void setAppInstallationTracked(boolean value) {
        editor.putBoolean(_stringTable[35], value);
        commitEditor(editor);
    }

    public void setBlipState(boolean value) {
        editor.putBoolean(PROPERTY_BLIP, value);
        commitEditor(editor);
    }

    public void setCl(boolean value) {
        editor.putBoolean(PROPERTY_CL, value);
        commitEditor(editor);
    }

    public void setEmd(boolean value) {
        editor.putBoolean(PROPERTY_EMD, value);
        commitEditor(editor);
    }

    public void setFirebaseInstanceId(String instanceId) {
        editor.putString(PROPERTY_FCM_INSTANCE_ID, instanceId);
        commitEditor(editor);
    }

    public void setFirebaseToken(String token) {
        editor.putString(PROPERTY_FCM_TOKEN, token);
        commitEditor(editor);
    }

    public void setIdentifyState(boolean value) {
        editor.putBoolean(_stringTable[24], value);
        commitEditor(editor);
    }

    public void setInstallReferrer(String referrer) {
        editor.putString(_stringTable[58], referrer);
        commitEditor(editor);
    }

    public void setLocation(String location) {

        // An empty location, or one that equals a particular table entry after upper-casing and
        // trimming, falls back to the locale country. Otherwise the value is stored upper-cased
        // but not trimmed, so " fr" is stored as " FR".
        if (!TextUtils.isEmpty(location) &&
                !TextUtils.equals(location.toUpperCase().trim(), _stringTable[27]))
            editor.putString(PROPERTY_LOCATION, location.toUpperCase());
        else
            editor.putString(_stringTable[12], Locale.getDefault().getCountry().toUpperCase());

        commitEditor(editor);
    }

    public void setNetWPriority(String netWPriority) {

        // Trimmed and lower-cased so that the isXPrimary checks compare against one normal form;
        // for example " Foo " is stored as "foo". A null argument throws NullPointerException.
        editor.putString(PROPERTY_NET_W_PRIORITY, netWPriority.trim().toLowerCase());
        commitEditor(editor);
    }

    public void setReferrerTimeStamp(long timestamp) {
        editor.putLong(_stringTable[10], timestamp);
        commitEditor(editor);
    }

    public void setRestrictedInt(int restricted) {

        // Negative counts are ignored and leave both stored values unchanged.
        if (restricted >= 0) {

            long timeStamp = getInstallTimeStamp();

            // If no install time has been recorded, the base becomes the current time, so the
            // unrestricted date is counted from now instead.
            if (timeStamp <= 0) {
                timeStamp = new Date().getTime();
            }

            // DateUtil.addDays receives the base date and the count; the result is kept in
            // milliseconds for isRestricted to compare against.
            Date unrestricted = DateUtil.addDays(new Date(timeStamp), restricted);

            editor.putLong(PROPERTY_UNRESTRICTED_DATE, unrestricted.getTime());
            // The date and the count are staged together and flushed in one write.
            editor.putInt(PROPERTY_RESTRICTED_INT, restricted);
            commitEditor(editor);
        }
    }

    public void setSubcribedTopicsUpdate(boolean value) {
        editor.putBoolean(PROPERTY_SUBCRIBE_TOPICS_UPDATED, value);
        commitEditor(editor);
    }

    public void setTT(boolean value) {
        editor.putBoolean(PROPERTY_TT, value);
        commitEditor(editor);
    }

    static {
        // Fills the string table when the class loads: the encoded text is split into chunks, each
        // character of a chunk is unmasked with the cycling key below, and every result is
        // interned and stored in decode order.
        String[] values = new String[79];

        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk's length is fixed here; each later length comes from the character that
        // follows the previous chunk.
        int chunkLength = 20;
        int offset = -1;
        boolean secondBlock = false;

        while (true) {

            // offset points at the length character just before a chunk, so the chunk starts one
            // past it; starting offset at -1 makes the first chunk begin at position 0.
            int start = offset + 1;
            char[] c = encoded.substring(start, start + chunkLength).toCharArray();
            int index = 0;

            // Each entry is XOR-ed with a repeating seven-value key
            do {
                int key;

                // The key index restarts at 0 for every chunk, so each chunk's first character is
                // always unmasked with the case-0 value.
                switch (index % 7) {
                    case 0: {
                        key = 39;
                        break;
                    }
                    case 1: {
                        key = 23;
                        break;
                    }
                    case 2: {
                        key = 83;
                        break;
                    }
                    case 3: {
                        key = 47;
                        break;
                    }
                    case 4: {
                        key = 26;
                        break;
                    }
                    case 5: {
                        key = 113;
                        break;
                    }
                    default: {
                        key = 5;
                        break;
                    }
                }

                c[index] = (char) (key ^ c[index]);
                index++;
            } while (index < c.length);

            // Interning lets equal decoded strings share one String instance, and count advances
            // so the next entry lands in the next slot.
            values[count++] = new String(c).intern();
            offset = start + chunkLength;

            // The character after each entry holds the length of the next one
            if (offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }

            // Two blocks are decoded one after the other; once the second one runs out, the loop
            // ends.
            if (secondBlock)
                break;

            // Continue with the second encoded block
            encoded = "";
            encodedLength = "".length();
            // The second block has its own fixed first-chunk length, and offset is reset so that
            // decoding starts at its position 0.
            chunkLength = 6;
            offset = -1;
            secondBlock = true;
        }

        // Assigned only after every entry is decoded, which happens before any constructor can
        // read the table.
        _stringTable = values;
    }
}
