/*
 * Stateless static helpers for the add-device screens: they read connectivity and location state
 * from system services, strip typed input to allowed characters with regular expressions, test
 * model names by substring or prefix, and build image-loader options and spanned texts for text
 * views.
 */
package com.mm.android.adddevicemodule.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.adddevicemodule.ui.dialog.AddDeviceHelpTipDialog;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Helpers shared by the add-device screens: network state, the support call, input filters,
 * clickable help texts and the model rules.
 */
public class Utils4AddDevice {

    /** ACTION_CALL with the CALL_PHONE permission; without it ACTION_DIAL, which opens the dialer. */
    public static String callAction(Context context) {
        // The permission is checked on each call, so a grant made later switches the result to
        // ACTION_CALL.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is still connecting counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; both callers read null as no
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so network location alone counts as enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Serial numbers and registration codes hold letters and digits only.
     */
    public static String filterInvalidString(String str) {
        // Null gives an empty string; "AB-12 cd" becomes "AB12cd".
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Model names also keep '-', '_', '/' and '.'.
     */
    public static String filterInvalidString4Type(String str) {
        // "IPC-A1_2/x.y!" becomes "IPC-A1_2/x.y", only the '!' dropped.
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9\\-_/.]", "");
    }

    public static String strRegCodeFilter(String str) {
        // Registration codes follow the same letters-and-digits rule.
        return filterInvalidString(str);
    }

    /**
     * A Wi-Fi password holds printable ASCII only.
     */
    public static String wifiPwdFilter(String str) {
        // str must not be null here; the range keeps space through '~', so "pass wörd" becomes
        // "pass wrd".
        return str.replaceAll("[^\\x20-\\x7E]", "");
    }

    public static boolean isDeviceTypeBox(String model) {
        // Case-insensitive substring test: "xbox2" and "Box-1" both match.
        return model != null && model.toUpperCase().contains("BOX");
    }

    public static boolean isTp1And(String modelName) {
        // Case-sensitive prefix test: "TP1S" matches, "tp1s" does not.
        return modelName != null && modelName.startsWith("TP1");
    }

    public static DisplayImageOptions getDeviceModeOptions() {
        // One placeholder covers loading, empty URI and failure; images are cached in memory and
        // on disk and stretched to the target size.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_defaultcover_big)
                .showImageForEmptyUri(R.drawable.common_defaultcover_big)
                .showImageOnFail(R.drawable.common_defaultcover_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * Opens the help tip with the common device's reset picture and text.
     */
    public static void gotoAddDeviceHelpPage(FragmentActivity activity) {
        // The dialog's class name serves as the fragment tag.
        new AddDeviceHelpTipDialog().show(activity.getSupportFragmentManager(), AddDeviceHelpTipDialog.class.getSimpleName());
    }

    /**
     * The tip followed by the highlighted number.
     */
    public static CharSequence setSpannableString(Context context, int tipRes, int highlightRes) {
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(tipRes));
        // start is the tip's length, so only the appended text is colored: tip "Call " and number
        // "123" color the last three characters.
        int start = sb.length();
        sb.append(context.getString(highlightRes));
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), start, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Fills the view with the text of textRes (0 for none) followed by the text of linkRes, which
     * calls the listener when tapped.
     */
    public static void setSpannableString(int textRes, int linkRes, View.OnClickListener listener, TextView textView) {
        Context context = textView.getContext();
        SpannableStringBuilder sb = new SpannableStringBuilder(textRes == 0 ? "" : context.getString(textRes));
        int start = sb.length();
        sb.append(context.getString(linkRes));
        // The span is built with an empty string and given the listener; it covers only the linked
        // part.
        MyURLSpan span = new MyURLSpan("");
        span.setOnClickListener(listener);
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
        // LinkMovementMethod passes taps on the text to the clickable spans inside it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
