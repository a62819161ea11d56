/*
 * Gives each of seven audio streams a SeekBar whose range is that stream's volume steps. Each bar
 * starts at the stream's current volume, and every later change is written straight back through
 * AudioManager.
 */
package com.raldalio.booster;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;

/**
 * Sets each stream that MainActivity drives on its own, with one SeekBar a stream.
 */
public class VolumeSettingActivity extends AppCompatActivity {
    /**
     * Paired by index with STREAMS: the bar at BAR_IDS[i] drives STREAMS[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] BAR_IDS = {R.id.sb_alarm, R.id.sb_dtmf, R.id.sb_music,
            R.id.sb_notification, R.id.sb_ring, R.id.sb_system, R.id.sb_voice_call};
    private static final int[] STREAMS = {AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING,
            AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};

    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_setting);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        for (int i = 0; i < BAR_IDS.length; i++) {
            final int stream = STREAMS[i];
            SeekBar seekBar = (SeekBar) findViewById(BAR_IDS[i]);
            seekBar.setMax(mAudioManager.getStreamMaxVolume(stream));
            // Progress is set before the listener is attached, so filling in the current volume
            // writes nothing back.
            seekBar.setProgress(mAudioManager.getStreamVolume(stream));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for user drags and for setProgress calls alike, since fromUser is not
                    // checked. Flags 0 asks for no volume panel and no sound.
                    mAudioManager.setStreamVolume(stream, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
}
