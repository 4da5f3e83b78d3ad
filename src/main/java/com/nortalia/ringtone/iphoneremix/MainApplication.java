/*
 * Reads settings.json from the assets with Gson at startup and keeps its common info. It then
 * picks a server entry for the device's country and passes that entry's three addresses to
 * URLBuilder. Last, it records the native-support flag through RingPreferences. The instance is
 * kept in a static field, so other code such as RingPreferences and NotificationService reaches it
 * through get(). It also owns an interstitial ad that is created lazily and only touched on the
 * main thread.
 */
package com.nortalia.ringtone.iphoneremix;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nortalia.ringtone.iphoneremix.model.CommonInfo;
import com.nortalia.ringtone.iphoneremix.model.JsonSetting;
import com.nortalia.ringtone.iphoneremix.model.Settings;
import com.nortalia.ringtone.iphoneremix.reference.RingPreferences;
import com.nortalia.ringtone.iphoneremix.request.URLBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the bundled settings document on create and points URLBuilder at the server chosen for
 * the device's country.
 */
public class MainApplication extends Application {

    public static final String SETTINGS_ASSET = "settings.json";
    /**
     * Null until onCreate runs, so callers of get() that run earlier receive null.
     */
    private static MainApplication instance;
    /**
     * Starts as a fresh CommonInfo, so getCommonInfo has a value even when the settings can't be
     * read or carry no common info.
     */
    private CommonInfo commonInfo = new CommonInfo();
    private InterstitialAd interstitialAd;

    public static MainApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the RingPreferences call below, because RingPreferences.getInstance
        // builds its preferences from MainApplication.get().
        instance = this;
        try (Reader reader = new InputStreamReader(getAssets().open(SETTINGS_ASSET), "UTF-8")) {
            JsonSetting setting = new Gson().fromJson(reader, JsonSetting.getType());
            if (setting.getCommonInfo() != null) {
                commonInfo = setting.getCommonInfo();
            }
            // An empty serverInfo list makes chooseServer return null. The exception that follows
            // is caught below, and URLBuilder keeps its empty addresses.
            Settings server = chooseServer(setting, getCountry(this));
            URLBuilder.getInstance().setServers(server.getServer(), server.getStorage(), server.getServerNtf());
        } catch (Exception e) {
            // A missing asset, bad JSON or a missing server are only logged, and startup continues
            // with whatever commonInfo is in place by then.
            Utils.LOG(e, "Settings unreadable: ");
        }
        // Runs after the try even when reading failed, so the flag comes from the default or the
        // parsed commonInfo.
        RingPreferences.getInstance().putBoolean("supportNative", commonInfo.isSupportNative());
    }

    /**
     * The entry whose country is the given one, else the default entry, else the first.
     */
    private static Settings chooseServer(JsonSetting setting, String country) {
        // Example: entries A (country VN), B (default, no country) and C (country US). For "US", A
        // is taken first, B replaces it as the default, and C matches and is returned. For "FR",
        // the result is B.
        Settings chosen = null;
        for (Settings server : setting.getServerInfo()) {
            if (server.getCountry() != null && server.getCountry().equalsIgnoreCase(country)) {
                return server;
            }
            // Only a default entry replaces a non-default one. So the first default wins over
            // later defaults, and with no default the first entry stays.
            if (chosen == null || (server.isDefault() && !chosen.isDefault())) {
                chosen = server;
            }
        }
        return chosen;
    }

    /**
     * The network's country, else the locale's.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if (Utils.isEmpty(country)) {
            // Reached when the network ISO is null or empty; the locale's country can itself be
            // empty, and upper-casing still works on "".
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country.toUpperCase();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Shows the interstitial when one is loaded, then loads the next. Callers off the main
     * thread are handed on to it.
     */
    public void showMInterstitialAd() {
        // Off the main thread, the call is posted to the main looper and re-enters this method
        // there, so the ad is only used on that thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMInterstitialAd();
                }
            });
            return;
        }
        // The first call only creates the ad and starts a load, so nothing shows until a later
        // call finds it loaded. Every call on the main thread then starts a new load.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd.loadAd(buildAdRequest());
    }

    public void removeInterstitialAd() {
        // After this, the next showMInterstitialAd creates a new ad and shows nothing on that
        // call.
        interstitialAd = null;
    }

    public void trackScreenView(String screenName) {
        Utils.LOG("Screen", "View " + screenName);
    }
}
