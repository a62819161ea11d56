// Replacement for the rate-this-app library, written from MainActivity's calls: it counts
// launches and asks the person to rate the app once the configured days and launches are reached.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Records the install date on the first call and counts each launch.
     */
    public static void onCreate(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * Shows the rate dialog when the person has not opted out and both criteria are met.
     */
    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences preferences = preferences(context);
        long installDate = preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        if (preferences.getBoolean(KEY_OPT_OUT, false)
                || System.currentTimeMillis() - installDate < config.installDays * DAY_MILLIS
                || preferences.getInt(KEY_LAUNCH_TIMES, 0) < config.launchTimes) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens config.url as set, with no fallback when none was given. The
                        // library instead builds a store link from the app's package name when the
                        // URL is empty.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.url)));
                        preferences.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private String url;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
