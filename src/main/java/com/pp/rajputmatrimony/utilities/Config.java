package com.pp.rajputmatrimony.utilities;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Date;

/**
 * Backend addresses and small helpers shared by the screens. Every address is built from one
 * setting, the backend's base URL (system property "backend.url", loopback by default).
 */
public class Config {

    /**
     * setBackendUrl sets all three together. Callers read them each time they build a request, so
     * a change applies to later requests.
     */
    public static String get_url;
    public static String post_url;
    public static String media_url;

    static {
        setBackendUrl(System.getProperty("backend.url", "http://127.0.0.1:8080/"));
    }

    /** Points every address at the backend whose base URL ends in "/". */
    public static void setBackendUrl(String baseUrl) {
        get_url = baseUrl + "api?";
        post_url = baseUrl + "api";
        media_url = baseUrl + "media/";
    }

    /** [0] is the age in whole years today of someone born on the given date. */
    public static String[] calculateAge(Date dob) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes one year off while this year's birthday is still ahead, e.g. born month 6 day 20
        // and checked on month 6 day 19.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return new String[]{String.valueOf(years)};
    }

    /** Scales the bitmap so that its longer side is at most maxSize, keeping the aspect ratio. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // E.g. 4000x3000 with maxSize 1000 gives scale 0.25 and 1000x750. Math.max(1, ...) keeps a
        // very thin side from rounding to 0, which createScaledBitmap rejects.
        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
