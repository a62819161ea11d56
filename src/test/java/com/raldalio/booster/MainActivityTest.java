/*
 * Drives MainActivity under Robolectric through its dial, preset buttons, options menu, back key
 * and dialogs. It then checks the shown mode and percent, the stream volumes in AudioManager, the
 * activities it starts and its log. The consent, ad and rate code these tests run against answers
 * through tasks posted to the main looper, so the tests call idle() after clicks to let those
 * answers run. SharedPreferences written during a test outlive the activity, which is how a second
 * start() in the same test sees the consent choice stored by the first.
 */
package com.raldalio.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private AudioManager audio;

    /**
     * setup() runs create, start and resume and makes the window visible, so drag() can read the
     * dial's size. audio comes from the same activity, so the assertions read the volumes
     * MainActivity set.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(AudioManager.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stream volume that MainActivity sets for a percent: the maximum's share, truncated.
     */
    private void assertVolumes(int percent) {
        for (int stream : new int[]{AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC}) {
            assertEquals((int) (audio.getStreamMaxVolume(stream) * percent / 100f), audio.getStreamVolume(stream));
        }
    }

    /**
     * Presses the dial at the first sweep (degrees from its start at 130) and the given distance
     * from the center, moves through the others 60 px from the center and lets go.
     */
    private void drag(float pressRadius, double... sweeps) {
        CircleBar dial = (CircleBar) activity.findViewById(R.id.circle_bar);
        long time = SystemClock.uptimeMillis();
        // Sends one event more than there are sweeps: DOWN at the first, MOVE at each of the
        // others, then UP at the last again through the Math.min clamp. drag(60, 145, 145, 175.45)
        // sends DOWN 145, MOVE 145, MOVE 175.45, UP 175.45, and a single sweep gives DOWN and UP
        // at one point.
        for (int i = 0; i <= sweeps.length; i++) {
            // Screen y grows downward, so rising sweeps turn clockwise from 130 degrees at the
            // lower left. Sweep 290 lands at 420, that is 60 degrees at the lower right, which
            // leaves the gap at the bottom.
            double angle = Math.toRadians(130 + sweeps[Math.min(i, sweeps.length - 1)]);
            float radius = i == 0 ? pressRadius : 60;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == sweeps.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Coordinates are relative to the dial because each event goes straight to its
            // dispatchTouchEvent.
            MotionEvent event = MotionEvent.obtain(time, time, action,
                    (float) (dial.getWidth() / 2f + radius * Math.cos(angle)),
                    (float) (dial.getHeight() / 2f + radius * Math.sin(angle)), 0);
            dial.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Runs the tasks already posted to the main looper, such as the consent answer, the ad load
     * and the ad close.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void startShowsNormalAtHalfVolume() {
        start();

        assertEquals("Normal", text(R.id.tv_mode));
        assertEquals("50%", text(R.id.tv_value));
        // Integer half of the maximum, the same as the truncated 50% share that assertVolumes
        // computes.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dragFromTheKnobSetsPercentAndVolumes() {
        start();

        // 145 of 290 is the knob at 50%; 175.45 is 60.5%.
        drag(60, 145, 145, 175.45);

        // 60.5% is shown as 60%, so the displayed percent drops the fraction instead of rounding
        // it.
        assertEquals("60%", text(R.id.tv_value));
        assertEquals("Normal", text(R.id.tv_mode));
        assertVolumes(60);
    }

    @Test
    public void presetsSetModeValueVolumesAndActiveButton() {
        start();
        Button silent = (Button) activity.findViewById(R.id.bt_silent);
        Button max = (Button) activity.findViewById(R.id.bt_max);
        // Colour of a preset that is not active; the active one turns white.
        int textColor = activity.getResources().getColor(R.color.text_color);

        silent.performClick();
        assertEquals("Silent", text(R.id.tv_mode));
        assertEquals("0%", text(R.id.tv_value));
        assertVolumes(0);
        assertEquals(Color.WHITE, silent.getCurrentTextColor());
        assertEquals(textColor, max.getCurrentTextColor());

        max.performClick();
        assertEquals("Max", text(R.id.tv_mode));
        assertEquals("100%", text(R.id.tv_value));
        assertVolumes(100);
        assertEquals(Color.WHITE, max.getCurrentTextColor());
        assertEquals(textColor, silent.getCurrentTextColor());
    }

    @Test
    public void dialRules() {
        start();

        // A press in the ring band, outside the inner circle, starts no drag.
        drag(115, 145, 175.45);
        assertEquals("50%", text(R.id.tv_value));

        // A move of more than 60 degrees from the last accepted sweep is refused.
        drag(60, 145, 175.45, 240);
        // 175.45 is 30.45 degrees past 145 and is taken. 240 is 64.55 degrees past it and is
        // dropped, including at the UP, so the percent stays at 60.
        assertEquals("60%", text(R.id.tv_value));

        // The bottom gap clamps to the maximum, then to 0.
        drag(60, 175.45, 225, 275, 310);
        // Steps of 49.55, 50 and 35 degrees stay within the 60-degree limit, and 310 lies past the
        // 290-degree end of the sweep.
        assertEquals("100%", text(R.id.tv_value));
        assertEquals("Max", text(R.id.tv_mode));
        // Walks back from the end of the sweep to -30, below its start at 0.
        drag(60, 290, 240, 185, 135, 85, 35, -30);
        assertEquals("0%", text(R.id.tv_value));
        assertEquals("Silent", text(R.id.tv_mode));
        assertVolumes(0);
    }

    @Test
    public void settingsItemOpensVolumeSettings() throws Exception {
        start();

        // Before consent no ad is loaded, so settings opens at once.
        shadowOf(activity).clickMenuItem(R.id.action_name);
        assertEquals(VolumeSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With consent the ad loads and shows first; settings opens once, when it closes, and no
        // later ad opens it.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The idle() in the consent click has already run the posted load, so the ad is loaded
        // when the menu is clicked.
        shadowOf(activity).clickMenuItem(R.id.action_name);
        // The ad's close is still waiting on the looper, so nothing has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VolumeSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // As if the 10 s between ads had passed, a back press shows one.
        Field shown = MainActivity.class.getDeclaredField("lastTimeAdShown");
        shown.setAccessible(true);
        shown.setLong(activity, 0);
        activity.onBackPressed();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Built from the intent MainActivity sent. setProgress from code still writes the volume,
        // because the seek bar listener ignores fromUser.
        VolumeSettingActivity settings = Robolectric.buildActivity(VolumeSettingActivity.class, intent).setup().get();
        ((SeekBar) settings.findViewById(R.id.sb_music)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void secondBackPressWithinFiveSecondsGoesHome() {
        start();

        // The first press starts nothing; only a second press inside the window sends the home
        // intent.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Five seconds on the main looper clock end the window, so the next press counts as a
        // first press again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateNowOpensTheConfiguredUrl() {
        start();
        // The start shows the consent form first, so the rate dialog must be a different, later
        // dialog.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();

        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, rate);
        click(rate, AlertDialog.BUTTON_POSITIVE);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=music.equalizer.bassbooster.virtualizer.volumebooster",
                intent.getDataString());
    }

    @Test
    public void noThanksStopsTheRatePrompt() {
        start();

        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        click(rate, AlertDialog.BUTTON_NEGATIVE);

        activity.onBackPressed();
        // No new dialog appears: the latest dialog is still the dismissed rate dialog, because
        // "No, thanks" stored the opt-out.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nonPersonalizedChoiceDecidesTheNextStart() throws Exception {
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        click(form, AlertDialog.BUTTON_NEGATIVE);

        // AdRequest exposes no getter for its extras, so the private map is read by reflection.
        // MainActivity.adRequest is static, so the request built after the choice can be read from
        // the test.
        Field extras = AdRequest.class.getDeclaredField("networkExtras");
        extras.setAccessible(true);
        Bundle bundle = ((Map<?, Bundle>) extras.get(MainActivity.adRequest)).get(AdMobAdapter.class);
        // "1" under npa marks the request as non-personalized for the AdMob adapter.
        assertEquals("1", bundle.getString("npa"));

        start();
        // The stored status now comes back from the consent update, so the second start shows no
        // new form and logs the non-personalized choice.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(logged("Showing Non-Personalized ads"));
    }

    @Test
    public void personalizedChoiceDecidesTheNextStart() {
        start();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        start();
        assertTrue(logged("Showing Personalized ads"));
        assertFalse(logged("Showing Non-Personalized ads"));
    }
}
