/*
 * Process-wide singleton that holds the API token and three in-memory ad-suppression flags. It
 * also provides getters and setters for values persisted in separate SharedPreferences files.
 * Turning on a suppression flag stores an expiry time (now plus 15 or 60 minutes); the matching
 * readyTo... method later compares that expiry with the current time and clears the flag once it
 * has passed. The token and flags reset in each new process, whereas stored values persist, and
 * every setter writes with commit(), which blocks until the write completes. Static helpers parse
 * date strings and turn month numbers into Thai month names.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TV {

    /**
     * Created lazily on the first getInstance call.
     */
    private static TV instance;

    /**
     * Set after the splash screen's token request; it stays null until then and is not persisted,
     * so a new process starts without it.
     */
    private String token;
    /**
     * In-memory only; the matching readyTo... method clears it once the stored expiry has passed.
     */
    private boolean closeBannerHome;
    private boolean closePreRollAds;
    private boolean closeInterstitialAds;

    public static TV getInstance() {
        if (instance == null) {
            instance = new TV();
        }
        return instance;
    }

    /**
     * Returns false when nothing has been stored.
     */
    public boolean checkOnTV(Context context) {
        SharedPreferences settings = context.getSharedPreferences("PREFS_USER_ON_TV", Context.MODE_PRIVATE);
        return settings.getBoolean("isONTV", false);
    }

    public void setIsOnTV(Context context, boolean status) {
        SharedPreferences settings = context.getSharedPreferences("PREFS_USER_ON_TV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isONTV", status);
        editor.commit();
    }

    public boolean isCloseBannerHome() {
        return closeBannerHome;
    }

    /**
     * Only a true value stores an expiry; for example, a call made at 10:00 stores the
     * milliseconds for 10:15. Passing false clears the flag but leaves the previously stored time
     * in place.
     */
    public void setCloseBannerHome(Context context, boolean closeBannerHome) {
        this.closeBannerHome = closeBannerHome;

        if (closeBannerHome) {
            Calendar cal = Calendar.getInstance();
            int time = 15;
            cal.add(Calendar.MINUTE, time);

            setLastTimeCloseBannerHome(context, cal.getTimeInMillis());
        }
    }

    public boolean isClosePreRollAds() {
        return closePreRollAds;
    }

    /**
     * Uses a 60-minute window, compared with the 15 minutes used for banners and interstitials.
     */
    public void setClosePreRollAds(Context context, boolean closePreRollAds) {
        this.closePreRollAds = closePreRollAds;

        if (closePreRollAds) {
            Calendar cal = Calendar.getInstance();
            int time = 60;
            cal.add(Calendar.MINUTE, time);

            setLastTimeClosePreRoll(context, cal.getTimeInMillis());
        }
    }

    public boolean isCloseInterstitialAds() {
        return closeInterstitialAds;
    }

    /**
     * Stores the expiry under lastShowAds, the same key that readyToShowAds reads.
     */
    public void setCloseInterstitialAds(Context context, boolean closeInterstitialAds) {
        this.closeInterstitialAds = closeInterstitialAds;

        if (closeInterstitialAds) {
            Calendar cal = Calendar.getInstance();
            int time = 15;
            cal.add(Calendar.MINUTE, time);

            setLastTimeShowAds(context, cal.getTimeInMillis());
        }
    }

    /**
     * Mode 0 is the value of Context.MODE_PRIVATE.
     */
    public boolean getCurrentPaid(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_CURRENT_REMOVE_BANNER", 0);
        return settings.getBoolean("currentPaid", false);
    }

    public void setCurrentPaid(Context activity, boolean currentPaid) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_CURRENT_REMOVE_BANNER", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("currentPaid", currentPaid);
        editor.commit();
    }

    /**
     * Reads the key currentPaid from its own preferences file, which is separate from the file
     * used by getCurrentPaid.
     */
    public boolean isCloseNotification(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_CLOSE_NOTI", Context.MODE_PRIVATE);
        return settings.getBoolean("currentPaid", false);
    }

    public void setCloseNotification(Context activity, boolean close) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_CLOSE_NOTI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("currentPaid", close);
        editor.commit();
    }

    /**
     * Defaults to true, so a device with nothing stored counts as a first install until
     * SplashTVActivity writes false.
     */
    public boolean isFirstInstallation(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_FIRST_INSTALL", Context.MODE_PRIVATE);
        return settings.getBoolean("isFirstInstall", true);
    }

    public void setFirstInstallation(Context activity, boolean isFirstInstall) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_FIRST_INSTALL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFirstInstall", isFirstInstall);
        editor.commit();
    }

    /**
     * Defaults to true until false is written.
     */
    public boolean isFirstCategory(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_FIRST_CAT", Context.MODE_PRIVATE);
        return settings.getBoolean("isFirstCat", true);
    }

    public void setFirstCategory(Context activity, boolean isFirstCat) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_USER_FIRST_CAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFirstCat", isFirstCat);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored; readyToShowAds treats 0 as having no expiry.
     */
    public long getLastTimeShowAds(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_ADS", Context.MODE_PRIVATE);
        return settings.getLong("lastShowAds", 0L);
    }

    public void setLastTimeShowAds(Context activity, long lastShowAds) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_ADS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastShowAds", lastShowAds);
        editor.commit();
    }

    /**
     * Holds the time written by setCloseBannerHome, which is 15 minutes after the moment of
     * closing.
     */
    public long getLastTimeCloseBannerHome(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_CLOSE_BANNER_HOME", Context.MODE_PRIVATE);
        return settings.getLong("lastShowBannerHome", 0L);
    }

    public void setLastTimeCloseBannerHome(Context activity, long lastShowBannerHome) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_CLOSE_BANNER_HOME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastShowBannerHome", lastShowBannerHome);
        editor.commit();
    }

    public long getLastTimeClosePreRoll(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_CLOSE_PREROLL", Context.MODE_PRIVATE);
        return settings.getLong("lastShowPreRoll", 0L);
    }

    public void setLastTimeClosePreRoll(Context activity, long lastShowPreRoll) {
        SharedPreferences settings = activity.getSharedPreferences("PREFS_LAST_SHOW_CLOSE_PREROLL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastShowPreRoll", lastShowPreRoll);
        editor.commit();
    }

    /**
     * Returns true when the flag is off, when no expiry is stored, or when the current time is
     * past the stored expiry; the last two cases also clear the flag. For example, with an expiry
     * of 10:15, a call at 10:10 returns false, while a call at 10:16 returns true and later calls
     * skip the preferences read.
     */
    public boolean readyToShowBannerHome(Context activity) {
        Log.d("TAGG", "closeBannerHome: " + closeBannerHome);
        if (closeBannerHome) {
            long lastTime = getLastTimeCloseBannerHome(activity);
            Log.d("TAGG", "lastTime: " + lastTime);
            if (lastTime != 0) {
                long today = Calendar.getInstance().getTimeInMillis();
                Log.d("TAGG", "today: " + today);
                Log.d("TAGG", "today > lastTime: " + (today > lastTime));

                if (today > lastTime) {
                    closeBannerHome = false;
                }
                // The comparison is strict, so a current time exactly equal to the expiry still
                // returns false.
                return (today > lastTime);

            } else {
                closeBannerHome = false;
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Applies the same rule as readyToShowBannerHome, using the interstitial flag and the expiry
     * stored under lastShowAds.
     */
    public boolean readyToShowAds(Context activity) {
        Log.d("TAGG", "closeInterstitialAds: " + closeInterstitialAds);
        if (closeInterstitialAds) {
            long lastTime = getLastTimeShowAds(activity);
            Log.d("TAGG", "lastTime: " + lastTime);
            if (lastTime != 0) {
                long today = Calendar.getInstance().getTimeInMillis();
                Log.d("TAGG", "today: " + today);
                Log.d("TAGG", "today > lastTime: " + (today > lastTime));

                if (today > lastTime) {
                    closeInterstitialAds = false;
                }
                return (today > lastTime);

            } else {
                closeInterstitialAds = false;
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Applies the same rule again, using the pre-roll flag and its 60-minute expiry.
     */
    public boolean readyToShowPreRollAds(Context activity) {
        Log.d("TAGG", "closePreRollAds: " + closePreRollAds);
        if (closePreRollAds) {
            long lastTime = getLastTimeClosePreRoll(activity);
            Log.d("TAGG", "lastTime: " + lastTime);
            if (lastTime != 0) {
                long today = Calendar.getInstance().getTimeInMillis();
                Log.d("TAGG", "today: " + today);
                Log.d("TAGG", "today > lastTime: " + (today > lastTime));

                if (today > lastTime) {
                    closePreRollAds = false;
                }
                return (today > lastTime);

            } else {
                closePreRollAds = false;
                return true;
            }

        } else {
            return true;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Expects the pattern "yyyy-MM-dd HH:mm:ss" in the default time zone and returns null, after
     * printing the stack trace, when the text does not match. A new formatter is built on each
     * call because SimpleDateFormat is not thread-safe, and since parsing is lenient an
     * out-of-range field such as month 13 rolls over rather than failing.
     */
    public static Date getConvertTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date read_at;
        try {
            read_at = simpleDateFormat.parse(time);
            return read_at;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps 1 to 12 onto Thai month names in calendar order, and any other value to an empty
     * string. A zero-based Calendar.MONTH value must have 1 added first; otherwise 0 yields an
     * empty string and 11 yields the name for the eleventh month.
     */
    public static String getConvertMonthTH(int month) {
        String monthTH = "";
        switch (month) {
            case 1:
                monthTH = "มกราคม";
                break;
            case 2:
                monthTH = "กุมภาพันธ์";
                break;
            case 3:
                monthTH = "มีนาคม";
                break;
            case 4:
                monthTH = "เมษายน";
                break;
            case 5:
                monthTH = "พฤษภาคม";
                break;
            case 6:
                monthTH = "มิถุนายน";
                break;
            case 7:
                monthTH = "กรกฎาคม";
                break;
            case 8:
                monthTH = "สิงหาคม";
                break;
            case 9:
                monthTH = "กันยายน";
                break;
            case 10:
                monthTH = "ตุลาคม";
                break;
            case 11:
                monthTH = "พฤศจิกายน";
                break;
            case 12:
                monthTH = "ธันวาคม";
                break;
        }
        return monthTH;
    }

}
