// Stand-in for the sound-pairing encoder AudioPairProxy plays through (a vendor library, not part of this project): what it plays
// reaches the simulated cameras within hearing, which decode the Wi-Fi name and password and join that network when they match.
package com.lorreno.common.audiopair;

import com.company.NetSDK.SimulatedCamera;

import java.nio.charset.StandardCharsets;

public class SoundEncoder {
    /** The payload (Wi-Fi name, newline, password, …) has played out; true when a camera not yet on that network joined it. */
    public static boolean heard(byte[] payload) {
        String[] wifi = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
        boolean joined = false;
        for (SimulatedCamera c : SimulatedCamera.ALL) joined |= !wifi[0].equals(c.network) && c.join(wifi[0], wifi[1]);
        return joined;
    }
}
