package com.talberel.businesslogic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talberel.businesslogic.base.Business;
import com.talberel.cloudstub.CloudServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the cloud replacement for a test and waits for asynchronous replies on the main looper. */
public class CloudFixture {
    /** A fresh store on a free port; both clients point at it and user 42 is signed in. */
    public static CloudServer start() throws Exception {
        return start(new File("stubs/cloud-data.json"));
    }

    /** The same, seeded from another data file. */
    public static CloudServer start(File data) throws Exception {
        CloudServer server = CloudServer.start(data);
        Business.getInstance().setHost(server.getHost() + "/");
        Business.getInstance().setLCHost(server.getHost());
        Business.getInstance().setUserId("42");
        return server;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
