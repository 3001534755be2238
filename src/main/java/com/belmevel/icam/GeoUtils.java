/*
 * Works out from telephony data whether the device appears to be in the EU. getCountryCode reads
 * the SIM country and, on non-CDMA phones, falls back to the network country. isInEu compares the
 * result with a fixed list of lower-case two-letter codes. An unknown country counts as inside on
 * non-CDMA phones, while CDMA phones count as outside.
 */
package com.belmevel.icam;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class GeoUtils {
    /**
     * Compared with equals, so getCountryCode has to return lower case for a match; the list
     * includes gb.
     */
    private static final String[] euCountryCodes = new String[] { "be", "bg", "cz", "dk", "de",
        "ee", "ie", "gr", "es", "fr", "hr", "it", "cy", "lv", "lt", "lu", "hu", "mt", "nl", "at",
        "pl", "pt", "ro", "si", "sk", "fi", "se", "gb" };
    /**
     * Turns on debug log lines for the country lookup.
     */
    static boolean debugLogging = false;

    /**
     * Returns the lower-case country code from the SIM, or from the network on non-CDMA phones;
     * null if neither is available.
     */
    public static String getCountryCode(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String r = tm.getSimCountryIso();
            // Only a two-letter value is accepted; any other length falls through to the network
            // check.
            if ((r != null) && (r.length() == 2)) {
                if (debugLogging) Log.d("Geo", "country from SIM");
                // Locale.US keeps the lower-casing independent of the device locale.
                return r.toLowerCase(Locale.US);
            } else if (!isCdmaPhone(context)) {
                r = tm.getNetworkCountryIso();
                if ((r != null) && (r.length() == 2)) {
                    if (debugLogging) Log.d("Geo", "country from network");
                    return r.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as getSystemService returning null, is logged and leads to null.
            Log.e("Geo", "Unable to check country code", e);
        }
        return null;
    }

    public static boolean isInEu(Context context) {
        // CDMA phones count as outside the EU; an unknown country on other phones counts as inside
        boolean eu = false;
        if (!GeoUtils.isCdmaPhone(context)) {
            eu = true;
            String country = getCountryCode(context);
            if (debugLogging) Log.d("Geo", "country: " + country);
            // For example, de gives true, us gives false, and null keeps the true set above.
            if (country != null) {
                eu = false;
                for (int i = 0; i < euCountryCodes.length; ++i) {
                    if (country.equals(euCountryCodes[i])) {
                        eu = true;
                        break;
                    }
                }
            }
        }
        return eu;
    }

    /**
     * Returns false when the phone type cannot be read, so errors count as non-CDMA.
     */
    private static boolean isCdmaPhone(Context context) {
        boolean isCDMA = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            isCDMA = (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
        }
        catch (Exception e) { }
        return isCDMA;
    }

}
