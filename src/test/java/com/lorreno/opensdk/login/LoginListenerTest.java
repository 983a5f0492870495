/*
 * Checks that the login listener singleton hands a login result to every subscribed observer,
 * including one subscribed under a different serial. It uses a small observer that records its own
 * name and the serial it was told.
 */
package com.lorreno.opensdk.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginListenerTest {
    @Test
    public void everySubscribedObserverGetsTheLoginResult() {
        List<String> told = new ArrayList<>();
        ILoginObserver a = observer("a", told), b = observer("b", told);
        LoginListener.getInstance().subscribe(a, "4K0ABC1234");
        LoginListener.getInstance().subscribe(b, "4K0DEF5678");
        try {
            LoginListener.getInstance().onLoginResult(1, "4K0ABC1234", 0, 0, "");
        } finally {
            // The listener is a process-wide singleton, so both observers are removed even when
            // the call throws, keeping them out of later tests.
            LoginListener.getInstance().unSubscribe(a);
            LoginListener.getInstance().unSubscribe(b);
        }
        // Sorting makes the check independent of the order in which the listener calls its
        // observers.
        told.sort(null);
        assertEquals("[a 4K0ABC1234, b 4K0ABC1234]", told.toString());
    }

    private static ILoginObserver observer(final String name, final List<String> told) {
        return new ILoginObserver() {
            @Override public void onDeviceState(String deviceSn, int state, String info) { }
            @Override public int onLoginResult(int requestId, String deviceSn, int result, int errno, String deviceUrl) {
                told.add(name + " " + deviceSn);
                return 0;
            }
            @Override public void onNetSDKDisconnect(String deviceSn, int obj) { }
            @Override public void onP2PLogInfo(String logInfo) { }
        };
    }
}
