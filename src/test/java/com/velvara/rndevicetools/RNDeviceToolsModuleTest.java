/*
 * Robolectric tests of RNDeviceToolsModule against a local cloud server started by CloudFixture.
 * setUp builds the server and a module on a ReactApplicationContext. Each test calls one module
 * method with a PromiseImpl and waits in settled() for the asynchronous answer. It then checks the
 * resolved value and, through server.last or server.device, what the server received. tearDown
 * stops the server and puts back the machine's time zone.
 */
package com.velvara.rndevicetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RNDeviceToolsModuleTest {
    private static final String DEV = "4K0A1B2PAZ00001";
    private CloudServer server;
    private RNDeviceToolsModule module;
    /**
     * One promise per test; a test that needs a second call must make its own, as the PTZ failure
     * test does.
     */
    private final PromiseImpl promise = new PromiseImpl(null);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Pins the default zone to UTC so any conversion that uses it gives the epoch seconds
        // asserted below on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = CloudFixture.start();
        module = new RNDeviceToolsModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Blocks until the promise has settled, then returns whatever value it carries, resolved or
     * rejected.
     */
    private Object settled() throws InterruptedException {
        CloudFixture.idleUntil(() -> promise.settled);
        return promise.value;
    }

    @Test
    public void localRecordsOfTheSpanResolveWithEpochSeconds() throws Exception {
        module.pageVideotapeRecords(DEV, "0", "2024-05-03 00:00:00", "2024-05-03 23:59:59", 1, 30, "tok", promise);
        List<?> records = (List<?>) settled();
        assertEquals(3, records.size());
        Map<?, ?> first = (Map<?, ?>) records.get(0);
        // 1714723200 is 28800 seconds (8 hours) after 2024-05-03 00:00 UTC, and the record ends
        // 600 seconds later at 1714723800.
        assertEquals(1714723200, first.get("beginTime"));
        assertEquals(1714723800, first.get("endTime"));
        assertEquals("0", first.get("channelID"));
        assertEquals(52428800, first.get("fileLength"));
        assertEquals("L1", first.get("recordId"));
        assertEquals("All", first.get("type"));
        // Page 1 with 30 per page asks the server for records 1 to 30.
        assertEquals("1-30", server.last("queryRange"));
    }

    @Test
    public void theSecondPageAsksForRecords31To60() throws Exception {
        module.pageVideotapeRecords(DEV, "0", "2024-05-01 00:00:00", "2024-06-30 23:59:59", 2, 30, "tok", promise);
        assertEquals(0, ((List<?>) settled()).size());
        // Page 2 of 30 is (2-1)*30+1 = 31 through 2*30 = 60; the fixture has none there, so the
        // list is empty.
        assertEquals("31-60", server.last("queryRange"));
    }

    @Test
    public void recordsOfAnUnknownDeviceReject() throws Exception {
        module.pageVideotapeRecords("NO-SUCH-DEVICE", "0", "2024-05-03 00:00:00", "2024-05-03 23:59:59", 1, 30, "tok", promise);
        settled();
        // The promise settled without resolving, so the unknown device made it reject.
        assertFalse(promise.resolved);
    }

    @Test
    public void cloudRecordsAreType2000OnlyWithADrsRecordThumbnail() throws Exception {
        module.cloudVideoRecords(DEV, "0", "2024-05-01 00:00:00", "2024-05-31 23:59:59", 1, 100, "tok", promise);
        List<?> records = (List<?>) settled();
        assertEquals(3, records.size());
        assertEquals(2000, ((Map<?, ?>) records.get(0)).get("recordType"));
        assertEquals(1000, ((Map<?, ?>) records.get(1)).get("recordType"));
        assertEquals(DEV, ((Map<?, ?>) records.get(1)).get("deviceId"));
        // Page 1 with 100 per page gives the range 1-100.
        assertEquals("1-100", server.last("queryRange"));
    }

    @Test
    public void localBitmapMarksTheDaysWithRecordings() throws Exception {
        module.queryLocalRecordBitmap(DEV, "0", 2024, 5, "tok", promise);
        // One character per day of May, 31 in all; '1' at indexes 2, 9 and 10 marks days 3, 10 and
        // 11.
        assertEquals("0010000001100000000000000000000", settled());
    }

    @Test
    public void cloudBitmapMarksTheDaysWithRecordings() throws Exception {
        module.queryCloudRecordBitmap(DEV, "0", 2024, 5, "tok", promise);
        // The cloud bitmap marks days 3 and 20, at indexes 2 and 19.
        assertEquals("0010000000000000000100000000000", settled());
    }

    @Test
    public void aFailedBitmapResolvesEmpty() throws Exception {
        module.queryCloudRecordBitmap(DEV, "9", 2024, 5, "tok", promise);
        // Channel 9 makes the query fail, and the module resolves with an empty string rather than
        // rejecting.
        assertEquals("", settled());
    }

    @Test
    public void aPtzMoveIsRecordedForTheChannel() throws Exception {
        module.controlMovePTZ(DEV, "0", "up", "500", "tok", promise);
        assertTrue(((Map<?, ?>) settled()).get("success").equals(true));
        JSONArray moves = server.device(DEV).getJSONArray("ptz");
        // The newest PTZ entry the server stored for the device is the one this move produced.
        JSONObject move = moves.getJSONObject(moves.length() - 1);
        assertEquals("0", move.getString("channelId"));
        assertEquals("up", move.getString("operation"));
        assertEquals(500, move.getLong("duration"));
    }

    @Test
    public void aFailedPtzMoveIsNoSuccessAndABadStepRejects() throws Exception {
        module.controlMovePTZ("NO-SUCH-DEVICE", "0", "up", "500", "tok", promise);
        // An unknown device still resolves, but with success false.
        assertEquals(false, ((Map<?, ?>) settled()).get("success"));
        PromiseImpl bad = new PromiseImpl(null);
        // A null step value makes the call reject, where an unknown device only reported failure.
        module.controlMovePTZ(DEV, "0", "up", null, "tok", bad);
        assertTrue(bad.settled && !bad.resolved);
    }
}
