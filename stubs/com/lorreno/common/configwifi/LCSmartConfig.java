// Stand-in for the smart-config library (not part of this project): writes the pairing sound (the credentials as tones) to the given path
// and, until stopped or timed out, sends the credentials to the simulated camera with that MAC, which joins the network when they match.
package com.lorreno.common.configwifi;

import com.company.NetSDK.SimulatedCamera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class LCSmartConfig {
    public enum ConfigType { LCConfigWifi_Type_ALL }

    private static volatile Thread sender;

    public static void startConfig(final String ssid, final String password, final String mac, String encryption,
                                   ConfigType type, String voicePath, boolean voice, final int timeout, int mode) {
        stopConfig();
        if (voice) writeVoice(voicePath, (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8));
        final Thread t = new Thread() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeout;
                while (sender == this && System.currentTimeMillis() < end) {
                    SimulatedCamera c = SimulatedCamera.byMac(mac);
                    if (c != null && c.join(ssid, password)) return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sender = t;
        t.start();
    }

    public static void stopConfig() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
    }

    /** 16-bit mono 8 kHz WAV, one 50 ms tone per half byte. */
    private static void writeVoice(String path, byte[] data) {
        int rate = 8000, per = 400, n = data.length * 2 * per * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n);
        for (byte d : data) {
            for (int nibble : new int[]{d >> 4 & 15, d & 15}) {
                for (int i = 0; i < per; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * (1000 + 150 * nibble) * i / rate)));
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
