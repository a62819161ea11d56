// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only the key of the AdMob network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
