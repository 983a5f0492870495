/*
 * Opens the push popup activity with a title, a summary and a map of extras, and checks what it
 * does depending on whether the main activity is up. When it is not, the popup stores the extras
 * as JSON in MainApplication.savaMessage and starts MainActivity. Once MainActivity has been
 * built, the popup starts nothing. In both cases the popup finishes itself.
 */
package com.talberel.retailcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvolor.MainActivity;
import com.calvolor.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest {
    private PopupPushActivity open() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("storeId", "7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "Alarm").putExtra("summary", "Motion").putExtra("extraMap", extras);
        // setup() runs the activity through create, start and resume, so the popup's handling has
        // already happened when this returns.
        return Robolectric.buildActivity(PopupPushActivity.class, intent).setup().get();
    }

    @Test
    public void aNoticeIsKeptAsJsonAndBringsUpMainActivity() {
        // The static flag is set to false so that the popup takes the path where the main activity
        // is not up.
        MainApplication.isMainActivty = false;
        PopupPushActivity popup = open();
        assertEquals("{\"storeId\":\"7\"}", MainApplication.savaMessage);
        // The application shadow records each activity started, and this reads the first one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aNoticeJustClosesWhenMainActivityIsInFront() {
        // Building and resuming MainActivity first stands for the app already being in front.
        Robolectric.buildActivity(MainActivity.class).setup();
        PopupPushActivity popup = open();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(popup.isFinishing());
    }
}
