/*
 * Sets up one process-wide library instance that keeps its settings in SelletoProperties, builds
 * the device's messaging topics, and hands tracking work to MeasurementService through action
 * intents. initialize must run first, and the constructor then saves topics, sets the logger flag,
 * stores the options, prepares the HTTP client, starts the service and checks for first launch, in
 * that order. The public methods read the same properties to subscribe, unsubscribe or sync
 * Firebase topics, report installs and campaign tokens, and load interstitial ads by placement
 * name. The static strings come from a table that is decoded when the class loads.
 */
package com.selleto.android;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selleto.android.measurement.MeasurementService;
import com.selleto.android.networking.ANetworking;
import com.selleto.android.task.TaskFactory;
import com.selleto.android.util.AppUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

/**
 * Entry point of the library.
 *
 * <pre>
 *    {@code
 *      // initialize the library before you can interact with it
 *      Selleto.initialize(this, options);
 *
 *      // After initializing the library, you can get the instance from the static method
 *      // don't forget to check for null
 *      final Selleto selleto = Selleto.getInstance();
 *    }
 * </pre>
 *
 */

public final class Selleto {

    /**
     * Assigned in the static block from the decoded table, so it is readable as soon as the class
     * is loaded.
     */
    public static final String label;

    /**
     * <h3>Logger Enabled Option</h3>
     * <p>
     * Enable or disable logger.<br>
     * Default value is false.
     */
    public static Boolean loggerEnabled;

    /**
     * <h3>Server Address Option</h3>
     * <p>
     * The address the tracking tasks post to.
     */
    public static String apiUrl;

    /**
     * The four value fields are public and writable statics, filled from the decoded table at
     * class load; this class itself never reads them.
     */
    public static String primaryValue;

    public static String quaternaryValue;
    public static String tertiaryValue;
    public static String secondaryValue;

    /**
     * The actions {@link MeasurementService} is started with.
     */
    public static String actionStart;
    /**
     * Each action field holds the same table entry this class uses when it builds a service intent
     * (actionIdentify is strings[10], as in identifyUser), so other code can match intents against
     * these fields.
     */
    public static String actionIdentify;
    public static String actionSyncTopics;
    public static String actionInstallation;
    public static String actionCampaignInstall;

    /**
     * Volatile so that the double-checked locking in initialize hands a fully built instance to
     * threads that read it without the lock.
     */
    private static volatile Selleto instance;
    private final Class serviceClass = MeasurementService.class;
    private Context context;
    private SelletoOptions options;
    private SelletoProperties properties;
    /**
     * Must stay above the static block, because static initializers run in textual order and that
     * block reads this array.
     */
    private static final String[] strings = decodeStrings();

    /**
     * Both tables write into one 17-slot array, and the second starts at the slot where the first
     * stopped, so together they must yield exactly 17 strings.
     */
    private static String[] decodeStrings() {
        String[] decoded = new String[17];
        int count = decodeTable("", 5, decoded, 0);
        decodeTable("", 24, decoded, count);
        return decoded;
    }

    // A table is a run of chunks; the char after each chunk holds the length of the next one.
    private static int decodeTable(String table, int chunkLength, String[] out, int count) {
        int start = 0;
        while (true) {
            out[count++] = decode(table.substring(start, start + chunkLength));
            int end = start + chunkLength;
            if (end >= table.length()) {
                return count;
            }
            // The char's numeric value is used directly as the next chunk length and is then
            // skipped.
            chunkLength = table.charAt(end);
            start = end + 1;
        }
    }

    /**
     * XORs each char with one of seven keys chosen by position modulo 7, so position 8 uses key
     * 67; the same call both encodes and decodes, and interning lets equal results share one
     * instance.
     */
    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 71;
                    break;
                case 4:
                    key = 6;
                    break;
                case 5:
                    key = 37;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    private Selleto(final Context context, final SelletoOptions options) {
        // Rejects any context that is not an Application, such as an Activity, because the
        // instance keeps it for the life of the process.
        if (!(context instanceof Application)) {
            throw new RuntimeException(strings[16]);
        }
        this.context = context;
        this.options = options;
        // Must come before saveDeviceInfo, which writes the topic set through this field.
        this.properties = SelletoProperties.with(context);

        this.saveDeviceInfo();
        this.initLogger();
        // Throws when the dev key is empty, so the HTTP client and service are not started, and
        // initialize leaves the instance null.
        this.configureProperties();

        ANetworking.initHttpClient(this.context);

        this.startMeasurementService();

        this.handleFirstLaunch();
    }

    /**
     * Copies the option only when it is non-null, so the static default of false stays otherwise;
     * any exception from the getter also sets it to false.
     */
    private void initLogger() {
        try {
            if (this.options.isLoggerEnabled() != null) {
                loggerEnabled = this.options.isLoggerEnabled();
            }

        } catch (Exception e) {
            loggerEnabled = false;
            return;
        }
    }

    private void startMeasurementService() {
        Intent startMeasurementService = new Intent();
        startMeasurementService.setAction(strings[7]);
        startMeasurementService.setClass(this.context, this.serviceClass);
        this.context.startService(startMeasurementService);
    }

    private void configureProperties() {
        // TextUtils.isEmpty treats null and "" alike, so either one aborts construction with a
        // NullPointerException.
        if (TextUtils.isEmpty(this.options.getDevKey())) {
            throw new NullPointerException(strings[4]);
        }

        SelletoProperties properties = SelletoProperties.with(this.context);
        properties.setDevKey(this.options.getDevKey());
        properties.setRetrieveDeviceId(this.options.isRetrieveDeviceIdEnabled());
        properties.setConsentFlag(this.options.isPolicyDataEnabled());
        properties.setEncryptor(this.options.getPolicyEncryptor().getValue());
    }

    /**
     * On first launch this records the install time and calls each non-null listener, catching per
     * listener so one failure does not skip the rest. Installation is tracked only on a later
     * launch where it is still untracked, and because the context here is an Application,
     * trackAppInstallation takes its direct-task branch.
     */
    private void handleFirstLaunch() {
        boolean isFirstLaunch;
        isFirstLaunch = this.properties.isFirstLaunch();

        if (isFirstLaunch) {
            //set install time stamp
            this.properties.setInstallTimeStamp();

            List<SelletoAppFirstLaunchListener> listeners = this.options.getFirstLaunchListeners();
            //call listeners
            if (listeners != null && !listeners.isEmpty()) {
                for (SelletoAppFirstLaunchListener listener : listeners) {
                    if (listener != null) {
                        try {
                            listener.onFirstLaunch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //tracking installation
        if (!isFirstLaunch && !this.properties.isAppInstallationTracked()) {
            this.trackAppInstallation(this.context);
        }
    }

    /**
     * Topics come from a fixed entry, the package name, package plus version code, install source,
     * package plus install source, and the default locale (e.g. "en_US"). For example, package
     * com.example at version 12 gives the topic "com.example12". The HashSet drops duplicates, and
     * the stored set is replaced.
     */
    private void saveDeviceInfo() {
        Set<String> subscibedTopics = new HashSet<>();
        subscibedTopics.add(strings[13]);


        String appPackageName = this.context.getPackageName();
        int versionCode = AppUtil.getVersionCode(this.context);
        String installSource = AppUtil.getInstallSource(this.context);

        //subscribe package name topic
        subscibedTopics.add(appPackageName);
        //subscribe package with version topic
        subscibedTopics.add(appPackageName + "" + versionCode);
        //subscribe install source topic
        subscibedTopics.add(installSource);
        //subscribe package with install source topic
        subscibedTopics.add(appPackageName + "" + installSource);
        //subscribe locale topic
        subscibedTopics.add(Locale.getDefault().toString());

        this.properties.setSubscribeTopics(subscibedTopics);
    }

    /**
     * Returns null until initialize has finished, so callers must check the result.
     */
    public static Selleto getInstance() {
        return Selleto.instance;
    }

    public static void initialize(final Context context, final SelletoOptions options) {
        // Null options are rejected even when an instance already exists; once it exists, options
        // passed in later calls are ignored.
        if (options == null) {
            throw new NullPointerException(strings[15]);
        }

        if (Selleto.instance == null) {
            synchronized (Selleto.class) {
                if (Selleto.instance == null) {
                    Selleto.instance = new Selleto(context, options);
                }
            }
        }
    }

    static {
        label = strings[3];

        loggerEnabled = false;
        primaryValue = strings[11];

        secondaryValue = strings[6];
        tertiaryValue = strings[12];
        quaternaryValue = strings[14];

        actionStart = strings[7];
        actionIdentify = strings[10];
        actionSyncTopics = strings[1];
        actionInstallation = strings[5];
        actionCampaignInstall = strings[9];
    }

    /**
     * Returns true as soon as any one of the three stored flags is set.
     */
    public boolean checkContext() {
        if (this.properties.isEmd() || this.properties.isTT() || this.properties.isBlip()) {
            return true;
        }
        return false;

    }

    public SelletoOptions getOptions() {
        return options;
    }

    public void identifyUser() {
        Intent identifyUser = new Intent(strings[10]);
        identifyUser.setClass(this.context, this.serviceClass);
        this.context.startService(identifyUser);
    }

    /**
     * Looks up the ad unit ID stored under the placement name, and does nothing when it is missing
     * or empty. A new InterstitialAd is built on each call and passed, with this instance, to
     * InterstitialLoadListener before a default request is loaded.
     */
    public void showPlacementInterstitial(final Context context, final String placement) {
        String adUnitId = this.properties.getGADPreferences().getString(placement, "");
        if (!TextUtils.isEmpty(adUnitId)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setImmersiveMode(true);
            interstitialAd.setAdUnitId(adUnitId);

            interstitialAd.setAdListener(new InterstitialLoadListener(this, interstitialAd));

            if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
                return;
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Same flow as the two-argument form, except the caller's AdListener is wrapped in
     * InterstitialDelegatingListener.
     */
    public void showPlacementInterstitial(final Context context, final String placement, final AdListener adListener) {
        String adUnitId = this.properties.getGADPreferences().getString(placement, "");
        if (!TextUtils.isEmpty(adUnitId)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setImmersiveMode(true);
            interstitialAd.setAdListener(new InterstitialDelegatingListener(this, interstitialAd, adListener));

            if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
                return;
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * With a non-empty list, only those topics are subscribed and then added to the stored set;
     * with null or empty, every stored topic is subscribed again. A failing topic is printed and
     * skipped, while the outer catch covers failures reading the set or getting Firebase. For
     * example, stored {a,b} plus [c] subscribes c and stores {a,b,c}.
     */
    public void subcribeMessageTopics(List<String> additionalTopics) {
        try {
            Set<String> subscribeTopics = this.properties.getSubcribeTopics();
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

            if (additionalTopics != null && !additionalTopics.isEmpty()) {
                Iterator<String> itAdditionalTopics = additionalTopics.iterator();
                while (itAdditionalTopics.hasNext()) {
                    String topic = itAdditionalTopics.next();
                    try {
                        firebaseMessaging.subscribeToTopic(topic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                subscribeTopics.addAll(additionalTopics);
                this.properties.setSubscribeTopics(subscribeTopics);
                return;
            }

            Iterator<String> itSubscribeTopics = subscribeTopics.iterator();
            while (itSubscribeTopics.hasNext()) {
                String topic = itSubscribeTopics.next();
                try {
                    firebaseMessaging.subscribeToTopic(topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A forced sync sends the stored topics as a JSON array string (e.g. ["a","b"], in set
     * iteration order) together with the flag to the service. A non-forced call proceeds only when
     * the properties report the topics as changed, and then calls itself once with true.
     */
    public void syncSubcribedMessageTopics(boolean forceSynchronize) {
        if (forceSynchronize) {
            Set<String> subscribedTopicsSet = SelletoProperties.with(this.context).getSubcribeTopics();
            // The 1 is only a starting capacity; the bundle grows to hold both entries.
            Bundle payload = new Bundle(1);
            payload.putString(strings[8], new JSONArray(subscribedTopicsSet).toString());
            payload.putBoolean(strings[0], forceSynchronize);

            Intent syncSubcribedTopics = new Intent(strings[1]);
            syncSubcribedTopics.setClass(this.context, this.serviceClass);
            syncSubcribedTopics.putExtras(payload);
            this.context.startService(syncSubcribedTopics);
        } else if (this.properties.isSubcribeTopicsUpdated()) {
            this.syncSubcribedMessageTopics(true);
        }
    }

    /**
     * With a Service context, the work goes to MeasurementService through an intent built from the
     * stored context. Otherwise the task that TaskFactory makes for the action runs directly with
     * a null argument.
     */
    public void trackAppInstallation(final Context context) {
        String action = strings[5];
        if (context instanceof Service)  {
            Intent installation = new Intent(action);
            installation.setClass(this.context, this.serviceClass);
            this.context.startService(installation);
        } else {
            TaskFactory.get().createTask(context, action).doTask(null);
        }
    }

    /**
     * Empty tokens are ignored; a valid token is saved as the install referrer and also sent to
     * the service as an extra, using the passed context rather than the stored one.
     */
    public void trackCampaignInstall(final Context context, String campaignToken) {
        if (!TextUtils.isEmpty(campaignToken)) {
            SelletoProperties.with(context).setInstallReferrer(campaignToken);
            Intent installCampaign = new Intent(strings[9]);
            installCampaign.setClass(context, this.serviceClass);
            installCampaign.putExtra(strings[2], campaignToken);
            context.startService(installCampaign);
        }
    }

    /**
     * With a non-empty list, the topics are removed from the stored set and persisted before
     * Firebase is called; with null or empty, every stored topic is unsubscribed but the stored
     * set is left as it was.
     */
    public void unSubcribeMessageTopics(List<String> topics) {
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            Set<String> subscribedTopics = this.properties.getSubcribeTopics();

            if (topics != null && !topics.isEmpty()) {
                subscribedTopics.removeAll(topics);
                this.properties.setSubscribeTopics(subscribedTopics);

                Iterator<String> unSubscribeTopics = topics.iterator();
                while (unSubscribeTopics.hasNext()) {
                    String topic = unSubscribeTopics.next();
                    try {
                        firebaseMessaging.unsubscribeFromTopic(topic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            Iterator<String> unSubscribeTopics = subscribedTopics.iterator();
            while (unSubscribeTopics.hasNext()) {
                String topic = unSubscribeTopics.next();
                try {
                    firebaseMessaging.unsubscribeFromTopic(topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
