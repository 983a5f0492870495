package com.example.dhcommonlib.util;

/**
 * Text rules for names and codes typed on the add-device pages.
 */
public class StringHelper {
    private static final String NAME_SYMBOLS = " -_@.()";

    /**
     * Display length: characters outside ASCII count two.
     */
    public static int calcultateLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * Keeps letters, digits and the few symbols a device name may hold.
     */
    public static String strDeviceNameFilter(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c) || NAME_SYMBOLS.indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
