/*
 * Replacement for the maker's rating library: what the rating dialog and the more-apps grid
 * work with, set a value at a time.
 */
package org.nortalia.apprater.model;

import android.content.Context;
import android.content.SharedPreferences;

public class RaterModel {

    private Context context;
    private String moreAppUrl;
    private String requestAppUrl;
    private SharedPreferences sharedPreferences;
    private String storeData;

    public static RaterModel newRaterModel() {
        return new RaterModel();
    }

    public RaterModel context(Context context) {
        this.context = context;
        return this;
    }

    public RaterModel moreAppUrl(String moreAppUrl) {
        this.moreAppUrl = moreAppUrl;
        return this;
    }

    /**
     * The click report's url, with %s where the app's id goes.
     */
    public RaterModel requestAppUrl(String requestAppUrl) {
        this.requestAppUrl = requestAppUrl;
        return this;
    }

    public RaterModel sharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        return this;
    }

    public RaterModel storeData(String storeData) {
        this.storeData = storeData;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getMoreAppUrl() {
        return moreAppUrl;
    }

    public String getRequestAppUrl() {
        return requestAppUrl;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getStoreData() {
        return storeData;
    }
}
