/*
 * Checks audio pairing end to end against simulated cameras loaded from a stub file. Playing the
 * network name, password and security type for one serial must make that camera join the network.
 * The handler must be told of the receipt before it is told that play has ended.
 */
package com.example.dhcommonlib.audiopair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.SimulatedCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPairProxyTest {
    @Test
    public void aCameraThatHearsThePlayedPasswordJoinsAndSignalsBeforeThePlayEnds() throws Exception {
        SimulatedCamera.load(new File("stubs/cameras.json"));
        List<Integer> posted = new ArrayList<>();
        // Records only each message's what code, in arrival order, so the list can be compared
        // with the expected sequence.
        Handler handler = new Handler(Looper.getMainLooper(), m -> posted.add(m.what));
        new AudioPairProxy().playAudioData("Shop-WiFi", "shop-pass", "WPA2-PSK-CCMP", "4K0ABC1234", RuntimeEnvironment.getApplication(), handler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList(AudioPairProxy.AUDIO_RECEIVE_SUCCESS_MSG, AudioPairProxy.AUDIO_PLAY_END_MSG), posted);
        assertEquals("Shop-WiFi", SimulatedCamera.bySerial("4K0ABC1234").network);
    }
}
