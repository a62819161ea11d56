// Stand-in for the ads consent SDK's ConsentInfoUpdateListener, as MainActivity implements it.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
