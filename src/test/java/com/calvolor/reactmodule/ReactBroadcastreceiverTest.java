/*
 * Checks that the manifest declares ReactBroadcastreceiver, so an explicit intent for it resolves
 * to that class. It then sends a broadcast tagged RN carrying empty JSON data while MainActivity
 * is set up, and idles the main looper so the broadcast is delivered. The test passes as long as
 * delivery raises no exception.
 */
package com.calvolor.reactmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvolor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactBroadcastreceiverTest {
    @Test
    public void theDeclaredReceiverTakesTheRnBroadcastWhileAnActivityIsInFront() {
        // Its "RN" branch is empty, so the broadcast has to resolve to it and be handled without error.
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(app, ReactBroadcastreceiver.class).putExtra("tag", "RN").putExtra("data", "{}");
        assertEquals(ReactBroadcastreceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
