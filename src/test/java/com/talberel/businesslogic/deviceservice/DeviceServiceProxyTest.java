/*
 * Calls the asynchronous device-service proxy with a handler that copies each posted Message into
 * a list. Each test then idles the main looper until a reply arrives and takes it off the list.
 * The cloud stub is started fresh before each test and stopped after it. In these tests a reply
 * with what 1 reports success with its result in obj, and what 2 reports failure with the stub's
 * error code in arg1 and its text in obj.
 */
package com.talberel.businesslogic.deviceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.base.BusinessHandler;
import com.talberel.cloudstub.CloudServer;
import com.talberel.entitydefine.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceProxyTest {
    private static final String BOUND = "4K0A1B2PAZ00001", FREE = "4K0ABC5678", OFFLINE = "4K0ABC1234";
    private final DeviceServiceProxy proxy = DeviceServiceProxy.getInstance();
    private final List<Message> replies = new ArrayList<>();
    private final BusinessHandler handler = new BusinessHandler() {
        @Override
        public void handleBusiness(Message msg) {
            // The message is copied because Android recycles the dispatched Message once handling
            // returns.
            replies.add(Message.obtain(msg));
        }
    };
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudFixture.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits through CloudFixture.idleUntil, at most 2000 rounds of a looper idle and a 5 ms sleep,
     * then removes the oldest reply so that replies are read in posting order.
     */
    private Message reply() throws InterruptedException {
        CloudFixture.idleUntil(() -> !replies.isEmpty());
        return replies.remove(0);
    }

    @Test
    public void aWrongRegistrationCodeReachesArg1() throws Exception {
        // "WRONG" is not FREE's registration code, so the stub refuses the bind.
        proxy.asynBindDevice("store-1", FREE, "WRONG", "admin123", "admin123", 0, handler);
        Message msg = reply();
        assertEquals(2, msg.what);
        assertEquals(CloudServer.WRONG_REG_CODE, msg.arg1);
        assertEquals("wrong registration code", msg.obj);
    }

    @Test
    public void bindPostsTheBoundDevice() throws Exception {
        proxy.asynBindDevice("store-1", FREE, "AB12CD", "admin123", "admin123", 0, handler);
        Message msg = reply();
        assertEquals(1, msg.what);
        assertEquals(FREE, ((DeviceInfo) msg.obj).getSnCode());
    }

    @Test
    public void bindCheckPostsNullForAFreeDeviceAndTrueForOwn() throws Exception {
        // An unbound device posts a null obj, while one bound to this account posts Boolean.TRUE.
        proxy.asynCheckDeviceBind(FREE, handler);
        assertNull(reply().obj);
        proxy.asynCheckDeviceBind(BOUND, handler);
        assertEquals(Boolean.TRUE, reply().obj);
    }

    @Test
    public void waitOnlineAnswersOnceTheCameraReportsIn() throws Exception {
        // The wait starts before the stub reports the camera online with password "pwd-1". The
        // reply comes only after that report, and the stub keeps the password.
        proxy.asyncWaitOnline(OFFLINE, handler);
        server.report(OFFLINE, true, "pwd-1");
        Message msg = reply();
        assertEquals(1, msg.what);
        assertEquals(Boolean.TRUE, msg.obj);
        assertEquals("pwd-1", server.device(OFFLINE).getString("password"));
    }
}
