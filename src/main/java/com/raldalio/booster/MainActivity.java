/*
 * Sets all seven audio streams from one percentage chosen on the CircleBar dial or by three preset
 * buttons, and shows a banner and interstitial ads after a consent check. onCreate configures the
 * dial, then initView wires the buttons, reads each stream's maximum, creates both ad objects and
 * starts the consent request, whose outcome chooses the shared AdRequest and loads both ads. Dial
 * moves go through setViewWithPercent to the text, the preset highlight and the streams; buttons
 * call the preset views directly and may show an interstitial, rate-limited by two timestamps. The
 * settings menu item opens VolumeSettingActivity, waiting for a shown interstitial to close first.
 */
package com.raldalio.booster;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalio.booster.customs.TypefaceTextView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("ucd")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between interstitial shows and between load retries in loadAds;
     * onAdFailedToLoad waits twelve times this, 120 seconds.
     */
    private static final int TIME_RELOAD_ADS = 10000;

    private CircleBar circleBar;
    private TextView tvValue, tvMode;
    private Button btSilent, btNormal, btMax;
    /**
     * Set by the settings item only when a loaded interstitial is about to show; onAdClosed reads
     * and clears it, and each preset button clears it so a later close does not open settings.
     */
    boolean settingIconClick;

    /**
     * Whole percent 0..100 from the dial; the initial 50 matches the dial's starting value of 0.5.
     * The preset buttons do not change it.
     */
    private int percent = 50;
    /**
     * Highest index of each stream, read once in initAudioManager; setStreamVolumeAudio scales the
     * percent against these.
     */
    private int maxAlarm, maxDtmf, maxMusic, maxNotification, maxRingtone, maxSystem, maxVoiceCall;
    private AudioManager mAudioManager;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Request shared by every ad load. The consent outcome replaces it; until then loads use the
     * plain request built in onCreate.
     */
    public static AdRequest adRequest;
    /**
     * Both timestamps start when the activity object is created, so loadAds neither shows nor
     * retries within the first ten seconds.
     */
    private long lastTimeAdShown = System.currentTimeMillis();
    private long lastTimeAdFail = System.currentTimeMillis();

    /**
     * Armed by the first back press for five seconds; a second press in that window leaves to the
     * home screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Held so the load callback can reach the form through showForm.
     */
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adRequest = new AdRequest.Builder().build();

        circleBar = (CircleBar) findViewById(R.id.circle_bar);
        circleBar.setProgressRingNormalResId(R.drawable.ic_volume_ring_normal);
        circleBar.setProgressRingActiveResId(R.drawable.ic_volume_ring_active);
        circleBar.setProgressBackgroundResId(R.drawable.ic_volume_bg);
        circleBar.setSelectedNormalIndResId(R.drawable.ic_volume_selected);
        circleBar.setSelectedPressedIndResId(R.drawable.ic_volume_selected);
        // Start and limit are set before the progress so 0.5 converts to 145 degrees of a 290
        // sweep.
        circleBar.setStartAngle(130);
        circleBar.setMaxSweepAngle(290);
        circleBar.setProgressValue(0.5f);
        circleBar.setOnCircleBarRotatingListener(new OnCircleBarRotatingListener() {

            @Override
            public void selected(float value) {
                Log.d(TAG, "selected - value=" + value);
                // The fraction is truncated to a whole percent, so 0.499 becomes 49.
                percent = (int) (value * 100);
                // add call back to set percent
                setViewWithPercent();
            }
        });

        // initView must run first: setViewWithPercent writes to the text views, buttons and
        // AudioManager it sets up.
        initView();

        // Applies the starting 50 percent, so opening the screen sets every stream to half its
        // maximum.
        setViewWithPercent();
        onCreateActionBar();

        // RateThisApp criteria of 0 days since install and 1 launch; onCreate counts the launch
        // and onBackPressed asks whether to prompt.
        RateThisApp.Config config = new RateThisApp.Config(0, 1);
        config.setUrl("https://play.google.com/store/apps/details?id=music.equalizer.bassbooster.virtualizer.volumebooster");
        RateThisApp.init(config);
        RateThisApp.onCreate(this);
    }


    /**
     * With isReload false, a loaded interstitial is shown at most once per TIME_RELOAD_ADS, and
     * otherwise a new load starts at most once per that window. With isReload true the show branch
     * is taken whenever the interstitial object exists, without checking isLoaded. For example,
     * after a show at 0 s, a call at 8 s does nothing and one at 12 s shows again.
     */
    private void loadAds(boolean isReload) {
        if (!isReload) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                long s = System.currentTimeMillis();
                if (s > lastTimeAdShown + TIME_RELOAD_ADS) {
                    mInterstitialAd.show();
                    lastTimeAdShown = s;
                }
            } else {
                long s = System.currentTimeMillis();
                if (s > lastTimeAdFail + TIME_RELOAD_ADS) {
                    mInterstitialAd.loadAd(adRequest);
                    lastTimeAdFail = s;
                }
            }
        } else {
            if (mInterstitialAd != null) {
                long s = System.currentTimeMillis();
                if (s > lastTimeAdShown + TIME_RELOAD_ADS) {
                    mInterstitialAd.show();
                    lastTimeAdShown = s;

                }
            } else {
                long s = System.currentTimeMillis();
                if (s > lastTimeAdFail + TIME_RELOAD_ADS) {
                    mInterstitialAd.loadAd(adRequest);
                    lastTimeAdFail = s;
                }
            }
        }
    }

    /**
     * Asks the consent library for the status tied to the publisher id; the answer decides which
     * ad request both ad objects load.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    // Unknown consent opens the form only for users in the EEA or of unknown
                    // location; others get personalized ads.
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                String countryCode = "+15550100000";
                Log.e("Alex Sample", countryCode);
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    requestConsent();
                } else {
                    showPersonalizedAds();
                }
            }
        });
    }

    /**
     * Builds a form offering personalized and non-personalized choices, linked to the privacy page
     * from resources.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            // Handle error.
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }

                    // Choosing ad-free loads no ads. Otherwise the returned status picks the
                    // request; UNKNOWN is treated as non-personalized.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        if (userPrefersAdFree) {
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                            // TODO: Add ad-free logic here. User Prefers Ad Free
                        } else {
                            Log.d(TAG, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }

                        }
                    }


                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form is shown from onConsentFormLoaded, not here.
        form.load();
    }

    /**
     * Replaces the shared request with a plain one and loads both the banner and the interstitial,
     * so initView must have created them.
     */
    private void showPersonalizedAds() {
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Same as showPersonalizedAds, but the request carries the npa extras for non-personalized
     * ads.
     */
    private void showNonPersonalizedAds() {
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    public Bundle getNonPersonalizedAdsBundle() {
        // The "npa" = "1" extra is the flag the AdMob adapter reads to request non-personalized
        // ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void showForm(){
        // Shows the consent form once loaded; a null form is only logged.
        if(form == null){
            Log.d(TAG, "Consent form is null");
        }
        if (form != null) {
            Log.d(TAG, "Showing consent form");
            form.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    /**
     * Each maximum is read once here; if a device's stream range changes later, the stored values
     * are not refreshed.
     */
    private void initAudioManager() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        maxDtmf = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
        maxMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxNotification = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        maxRingtone = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        maxSystem = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        maxVoiceCall = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

    }

    private void initView() {
        btSilent = (Button) findViewById(R.id.bt_silent);
        btSilent.setOnClickListener(this);

        btNormal = (Button) findViewById(R.id.bt_normal);
        btNormal.setOnClickListener(this);

        btMax = (Button) findViewById(R.id.bt_max);
        btMax.setOnClickListener(this);

        tvValue = (TypefaceTextView) findViewById(R.id.tv_value);
        tvMode = (TypefaceTextView) findViewById(R.id.tv_mode);

        initAudioManager();

        // The interstitial is created and given its unit id but not loaded here; its first load
        // comes from the consent outcome.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_full_screen));


        // The banner is built in code and appended to the container layout.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        LinearLayout layout = (LinearLayout) findViewById(R.id.container);

        layout.addView(mAdView);
        // Runs after both ad objects exist, since its callbacks load ads into them.
        checkForConsent();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded after each close. When the ad was opened from the settings
                // item, the settings screen starts only after it closes, and the flag is cleared.
                mInterstitialAd.loadAd(adRequest);
                if (settingIconClick) {
                    settingIconClick = false;
                    startActivity(new Intent(MainActivity.this, VolumeSettingActivity.class));
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                long s = System.currentTimeMillis();
                if (s > lastTimeAdFail + TIME_RELOAD_ADS * 12) {
                    mInterstitialAd.loadAd(adRequest);
                }
            }
        });
    }

    private void setViewWithPercent() {
        // Only exactly 0, 50 and 100 pick a preset, which also snaps the dial: dragging to 146
        // degrees gives 0.503, so 50, and setNormalView resets the dial to 145. Other values keep
        // the previous mode text and button highlight. For the presets the streams are set twice
        // with the same percent.
        if (percent <= 0) {
            setSilentView();
        } else if (percent == 50) {
            setNormalView();
        } else if (percent >= 100) {
            setMaxView();
        }

        setStreamVolumeAudio(percent);

        // Written last so it shows the dial's exact percent.
        tvValue.setText(percent + "%");
    }


    private void onCreateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        /* set custom action bar */
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_name:
                // The flag makes onAdClosed open the settings screen, so it is set only when a
                // loaded ad is about to show. Without a loaded ad, settings starts at once.
                settingIconClick = mInterstitialAd != null && mInterstitialAd.isLoaded();
                showInterstitial();
                if (!settingIconClick) {
                    startActivity(new Intent(this, VolumeSettingActivity.class));
                }

                break;

            default:
                result = super.onOptionsItemSelected(item);

                break;
        }
        return result;
    }

    public void showInterstitial(){
        // Show the ad if it's ready, then reload the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        } else {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_silent:
                settingIconClick = false;
                setSilentView();
                loadAds(true);
                break;

            case R.id.bt_normal:
                settingIconClick = false;
                setNormalView();
                loadAds(true);
                break;

            case R.id.bt_max:
                settingIconClick = false;
                setMaxView();
                loadAds(false);
                break;
        }
    }

    /**
     * Each preset view sets the mode text, value text, dial position and all streams, then
     * highlights its own button and resets the other two. The dial is moved by setProgressValue,
     * which does not notify the listener, so setViewWithPercent is not re-entered.
     */
    private void setSilentView() {
        tvMode.setText(R.string.silent);
        tvValue.setText("0%");
        circleBar.setProgressValue(0f);
        setStreamVolumeAudio(0);
        btSilent.setBackgroundResource(R.drawable.ic_btn_active);
        btSilent.setTextColor(Color.WHITE);
        btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        btNormal.setTextColor(getResources().getColor(R.color.text_color));
        btMax.setBackgroundResource(R.drawable.ic_btn_normal);
        btMax.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Normal preset: half volume and the dial at its midpoint.
     */
    private void setNormalView() {
        tvMode.setText(R.string.normal);
        tvValue.setText("50%");
        circleBar.setProgressValue(0.5f);
        setStreamVolumeAudio(50);
        btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        btSilent.setTextColor(getResources().getColor(R.color.text_color));
        btNormal.setBackgroundResource(R.drawable.ic_btn_active);
        btNormal.setTextColor(Color.WHITE);
        btMax.setBackgroundResource(R.drawable.ic_btn_normal);
        btMax.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Maximum preset: full volume and the dial at the end of its sweep.
     */
    private void setMaxView() {
        tvMode.setText(R.string.max);
        tvValue.setText("100%");
        circleBar.setProgressValue(1.0f);
        setStreamVolumeAudio(100);
        btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        btSilent.setTextColor(getResources().getColor(R.color.text_color));
        btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        btNormal.setTextColor(getResources().getColor(R.color.text_color));
        btMax.setBackgroundResource(R.drawable.ic_btn_active);
        btMax.setTextColor(Color.WHITE);
    }

    /**
     * The parameter shadows the percent field. Each stream gets max * percent / 100 truncated, so
     * a maximum of 15 at 50 percent gives 7.5, then 7.
     */
    private void setStreamVolumeAudio(int percent) {
         mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (maxAlarm * percent / 100f), AudioManager.FLAG_VIBRATE);
         mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF, (int) (maxDtmf * percent / 100f), AudioManager.FLAG_VIBRATE);
         mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxMusic * percent / 100f), AudioManager.FLAG_VIBRATE);
         mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (maxNotification * percent / 100f), AudioManager.FLAG_VIBRATE);
         mAudioManager.setStreamVolume(AudioManager.STREAM_RING, (int) (maxRingtone * percent / 100f), AudioManager.FLAG_VIBRATE);
         // The system stream uses FLAG_PLAY_SOUND; the other six use FLAG_VIBRATE.
         mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (maxSystem * percent / 100f), AudioManager.FLAG_PLAY_SOUND);
         mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (maxVoiceCall * percent / 100f), AudioManager.FLAG_VIBRATE);
    }

    @Override
    public void onBackPressed() {
        // The rating prompt check runs on every back press, before the exit logic.
        RateThisApp.showRateDialogIfNeeded(this);

        // A second press within five seconds starts the home screen with an ACTION_MAIN intent
        // instead of calling the superclass, so back never finishes this activity. Presses at 0 s
        // and 3 s leave; presses at 0 s and 6 s only arm again.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            doubleBackToExitPressedOnce = true;
            loadAds(true);

            // Disarms the flag five seconds after the first press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 5000);
        }
    }
}
