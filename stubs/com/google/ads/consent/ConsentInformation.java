// Stand-in for the ads consent SDK's ConsentInformation. No server is asked: the status is the one
// that ConsentForm stored in the app's SharedPreferences, UNKNOWN until a choice is stored.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    static final String KEY_STATUS = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * Answers later on the main thread, as an answer from a server would come.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String status = preferences(context).getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
                listener.onConsentInfoUpdated(ConsentStatus.valueOf(status));
            }
        });
    }

    /**
     * Nothing here can tell the location.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
