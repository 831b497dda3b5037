/*
 * Static helpers that save and restore a few values in one private SharedPreferences file: a flag
 * for whether a dialog was shown, a last-shown timestamp, a launch count and a theme id. Each save
 * writes one key with commit(), which writes synchronously and returns whether the write
 * succeeded. Each restore returns a fixed default when its key has never been written.
 */
package com.aldelin.fakecallsms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class AppPreferences {

    /**
     * Every method reads and writes this one preferences file. Changing the name would make stored
     * values unreadable to these methods.
     */
    private static final String GAME_INFO = "game_info";


    public static boolean saveIsShownOnCancelDialog(Context context, boolean isShown) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("is_ok_cancel_shown", isShown);
        // commit() blocks until the value is written and returns false if the write failed.
        return editor.commit();
    }

    public static boolean restoreShownOnCancelDialog(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

        return prefs.getBoolean("is_ok_cancel_shown", false);

    }

    public static boolean saveLastDateAdShown(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Stores the current time as milliseconds since the epoch.
        editor.putLong("last_played_date",
                Calendar.getInstance().getTime().getTime());

        return editor.commit();
    }

    public static Date restoreLastDateAdShown(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

        // If nothing was ever saved, the default 0 gives Date(0), the epoch, so any comparison
        // sees a very old time.
        return new Date(prefs.getLong("last_played_date", 0));

    }

    public static boolean saveNumGameLaunch(Context context, int numLaunch) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("num_launch", numLaunch);

        return editor.commit();
    }

    public static int restoreNumGameLaunch(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

        // A fresh install reads 1 here, not 0.
        return prefs.getInt("num_launch", 1);

    }

    public static boolean saveCurrentTheme(Context context, int themeId) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("theme", themeId);

        return editor.commit();
    }

    public static int restoreCurrentTheme(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

        // The default 1 matches the theme that CallAnsweredActivity maps to its first layout.
        return prefs.getInt("theme", 1);

    }


}
