package com.talberel.utils;

import android.widget.EditText;

/**
 * Password rules of the add-device pages: visible ASCII only, and at least two of letters,
 * digits and symbols.
 */
public class CipherUtil {

    /**
     * Counts of lowercase, uppercase, digit and other characters, in that order.
     */
    public static int[] getCharTypeCount(String password) {
        int[] counts = new int[4];
        for (char c : password.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                counts[0]++;
            } else if (c >= 'A' && c <= 'Z') {
                counts[1]++;
            } else if (c >= '0' && c <= '9') {
                counts[2]++;
            } else {
                counts[3]++;
            }
        }
        return counts;
    }

    public static boolean checkPassword(String password) {
        if (password == null || !password.equals(strPsswordFilter(password))) {
            return false;
        }
        int[] counts = getCharTypeCount(password);
        int kinds = (counts[0] + counts[1] > 0 ? 1 : 0) + (counts[2] > 0 ? 1 : 0) + (counts[3] > 0 ? 1 : 0);
        return kinds >= 2;
    }

    /**
     * Drops every character outside visible ASCII, spaces included.
     */
    public static String strPsswordFilter(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (c > ' ' && c < 127) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Puts the filtered text back into the field when the filter removed characters (typed length
     * differs), cut to maxLength, with the cursor at the end.
     */
    public static void filterNameString(int length, String filtered, EditText editText, int maxLength) {
        if (filtered.length() > maxLength) {
            filtered = filtered.substring(0, maxLength);
        }
        if (length != filtered.length() && !filtered.equals(editText.getText().toString())) {
            editText.setText(filtered);
            editText.setSelection(filtered.length());
        }
    }
}
