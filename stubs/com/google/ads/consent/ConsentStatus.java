// Stand-in for the ads consent SDK's ConsentStatus: the three answers that MainActivity handles.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
