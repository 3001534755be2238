/*
 * Keeps one shared instance over a SharedPreferences file holding consent, the rating-requested
 * flag and session statistics. init must run before any other method, since prefs is set only
 * there.
 */
package com.belmevel.icam;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {
    private static UserData instance;
    SharedPreferences prefs;

    protected UserData() {
    }

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }

        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("com.belmevel.icam.userdata", 0);
    }

    void setRatingRequested(boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("ratingRequested", value);
        ed.apply();
    }

    void setConsent(boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("consent", value);
        ed.apply();
    }

    boolean isRatingRequested() {
        return prefs.getBoolean("ratingRequested", false);
    }

    /**
     * Counts this session and returns the new total, which is 1 on the first call. "first" is
     * written only while it is still 0, and "last" on every call; both hold currentTimeMillis.
     */
    public int incrementSession() {
        int s = prefs.getInt("session", 0);
        long first = prefs.getLong("first", 0);
        SharedPreferences.Editor ed = prefs.edit();
        int nr = s + 1;
        ed.putInt("session", nr);
        long now = System.currentTimeMillis();
        if( first == 0 ) {
            ed.putLong("first", now);
        }
        ed.putLong("last", now);
        ed.apply();
        return nr;
    }

    boolean isConsent() {
        return prefs.getBoolean("consent", false);
    }
}
