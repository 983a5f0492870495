package com.example.dhcommonlib.audiopair;

import android.content.Context;
import android.os.Handler;

import com.lorreno.common.audiopair.SoundEncoder;

/**
 * Sends the Wi-Fi name and password to a camera as sound through the sound encoder. The payload is
 * played for a fixed time and then 12346 (play finished) is posted; before it, 22345 is posted to
 * the listening handler when a camera signals that it heard the payload and joined the network.
 */
public class AudioPairProxy {
    public static final int AUDIO_RECEIVE_SUCCESS_MSG = 22345;
    public static final int AUDIO_PLAY_END_MSG = 12346;
    /** One bit of the payload lasts this many milliseconds. */
    private static final int BIT_MILLIS = 10;

    private Handler mPlayHandler;
    private Handler mReceiveHandler;
    private byte[] mPayload;

    private final Runnable mPlayEnd = new Runnable() {
        @Override
        public void run() {
            if (SoundEncoder.heard(mPayload) && mReceiveHandler != null) {
                mReceiveHandler.sendEmptyMessage(AUDIO_RECEIVE_SUCCESS_MSG);
            }
            mPlayHandler.sendEmptyMessage(AUDIO_PLAY_END_MSG);
        }
    };

    public void playAudioData(String ssid, String password, String encryption, String snCode, Context context, Handler handler) {
        stopAudioData();
        mPayload = (ssid + "\n" + password + "\n" + encryption + "\n" + snCode).getBytes();
        mPlayHandler = handler;
        mReceiveHandler = handler;
        handler.postDelayed(mPlayEnd, (long) mPayload.length * 8 * BIT_MILLIS);
    }

    /**
     * The handler told when the camera heard the payload; null stops listening.
     */
    public void hasReceiveSign(Handler handler) {
        mReceiveHandler = handler;
    }

    public void stopAudioData() {
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayEnd);
        }
        mPayload = null;
    }
}
