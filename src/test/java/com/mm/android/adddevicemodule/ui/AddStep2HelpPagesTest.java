/*
 * Checks the help pages that sit over the add-device configuration screen. A help fragment is
 * added to R.id.comment with a model name. Its phone link is tapped through its ClickableSpan, and
 * confirming the LCAlertDialog that appears must open the dialer. After CALL_PHONE is granted, the
 * same link on the solution page must start a direct call. The call helper does the tap, the
 * confirm and the read of the started intent, so each use consumes one started activity.
 */
package com.mm.android.adddevicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.lc.adddevicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The help pages a failed pairing opens, shown over the add-device screen. */
@RunWith(RobolectricTestRunner.class)
public class AddStep2HelpPagesTest {
    private ActivityController<AddDeviceConfigurationActivity> controller;
    private AddDeviceConfigurationActivity activity;

    @Test
    public void theCallLinksOpenTheDialerUntilThePhoneCallRightIsGranted() {
        // The configuration screen is opened on its wired path only to host the help fragment in
        // its R.id.comment container.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceConfigurationActivity.class)
                .putExtra("isgowifi", false).putExtra("lan", true).putExtra("SNCODE", "4K0ABC1234").putExtra("TYPE", "IPC-C22");
        controller = Robolectric.buildActivity(AddDeviceConfigurationActivity.class, intent).setup();
        activity = controller.get();
        Bundle args = new Bundle();
        args.putString("MODEL_NAME", "TP1S");
        AddStep2HelpFragment help = new AddStep2HelpFragment();
        help.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView() works straight away.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.comment, help).commitNow();
        assertEquals(Intent.ACTION_DIAL, call(help).getAction());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        // Tapping the red-light row is expected to replace the help page in the same container
        // with AddStep2HelpSolutionFragment.
        help.getView().findViewById(R.id.tv_light_red_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment solution = activity.getSupportFragmentManager().findFragmentById(R.id.comment);
        assertEquals(AddStep2HelpSolutionFragment.class, solution.getClass());
        assertEquals(Intent.ACTION_DIAL, call(solution).getAction());
        // With the grant on the application, the next confirmed call is expected to be ACTION_CALL
        // instead of ACTION_DIAL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL, call(solution).getAction());
        controller.destroy();
    }

    /** Taps the page's phone link and confirms the call dialog; returns the activity it starts. */
    private Intent call(Fragment page) {
        TextView link = page.getView().findViewById(R.id.tv_help_phone);
        Spanned text = (Spanned) link.getText();
        // Uses the first ClickableSpan in the text, so the phone link must be the first span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its class name used as tag.
        activity.getSupportFragmentManager().findFragmentByTag(LCAlertDialog.class.getName()).getView()
                .findViewById(R.id.tv_alert_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
