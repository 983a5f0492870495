/*
 * Runs the app's Start under Robolectric with the no-calls.json input and checks the lines it
 * prints: the first names the three registered modules in order.
 */
package com.calvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolor.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theAppStartsWithItsModulesRegistered() throws Exception {
        List<String> printed = new Start().run("src/test/resources/no-calls.json");
        assertEquals("modules [RNReactNativeAdddevice, RNDeviceTools, NativeBusiness]", printed.get(0));
        // Only the third printed line's ending is asserted, so any path before MainActivity.png
        // passes.
        assertTrue(printed.get(2).endsWith("MainActivity.png"));
    }
}
