/*
 * Holds one shared session record made of an ads flag and a timestamp. isExpired turns true once
 * at least 180000 ms (3 minutes) have passed since the timestamp, so a session counts as expired
 * until setTimestamp is called.
 */
package com.belmevel.icam;

public class SessionState {
    private static SessionState instance = null;

    private long timestamp;
    private boolean adsAllowed;

    private SessionState() {
    }

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }

        return instance;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setAdsAllowed(boolean value) {
        adsAllowed = value;
    }

    public boolean isClockValid() {
        return System.currentTimeMillis() >= 0;
    }

    public boolean isAdsAllowed() {
        return adsAllowed;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - timestamp >= 3*60*1000;
    }
}
