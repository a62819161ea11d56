// Stand-in for the ads consent SDK's ConsentForm: an AlertDialog that names the privacy URL and
// stores the option chosen where ConsentInformation reads it.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        if (builder.privacyUrl == null) {
            builder.listener.onConsentFormError("No privacy policy URL");
        } else {
            builder.listener.onConsentFormLoaded();
        }
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setMessage("Ads help keep this app free. Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads", choice(ConsentStatus.PERSONALIZED));
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", choice(ConsentStatus.NON_PERSONALIZED));
        }
        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                builder.listener.onConsentFormOpened();
            }
        });
        alertDialog.show();
    }

    private DialogInterface.OnClickListener choice(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                ConsentInformation.preferences(builder.context).edit()
                        .putString(ConsentInformation.KEY_STATUS, status.name()).apply();
                // Passes false for the ad-free preference every time and offers no ad-free button.
                // The SDK's form can add that button through withAdFreeOption and then reports the
                // person's wish.
                builder.listener.onConsentFormClosed(status, false);
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
