/*
 * Robolectric tests of the scan-code screen. setUp writes a device list into a temporary JSON
 * file, starts the cloud stub from it, and stores a store id and a token in preferences. Each test
 * then opens AddDeviceScanCodeActivity with a scanned serial, registration code and device type as
 * intent extras. The helpers scan and open build activities through controllers kept in opened, so
 * tearDown can destroy every one and then stop the server. Results are read from what the screen
 * does next: the activity it starts (nextActivity), the first fragment it shows (dialog), toasts,
 * broadcasts, EventBus events, or the device record the stub holds afterwards.
 */
package com.mm.android.adddevicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.dialog.AddDeviceDialog;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.lc.adddevicemodule.R;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.base.Business;
import com.talberel.cloudstub.CloudServer;
import com.talberel.event.AddModeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanCodeActivityTest {
    /**
     * Every controller built by open, so tearDown can destroy each activity even when a test fails
     * partway.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private CloudServer server;
    /**
     * The scan screen opened by the most recent scan call; nextActivity and dialog read from it.
     */
    private AddDeviceScanCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        // deleteOnExit removes the file only when the JVM exits, so each test's file stays until
        // the run ends.
        File data = File.createTempFile("scan", ".json");
        data.deleteOnExit();
        // Eight devices, one per case the tests cover: FREE1 plain, AUTH1 with the Auth ability,
        // REG1 and LOCK1 with a registration code (LOCK1 also with a failure count), LAN1 wired
        // only, ELSE1 bound to another store and user, MINE1 bound to store-1, and OFF1 offline.
        Files.write(data.toPath(), ("{\"devices\": ["
                + device("FREE1", "IPC-C22", "WLAN", "true", "")
                + "," + device("AUTH1", "IPC-C22", "WLAN,Auth", "true", "")
                + "," + device("REG1", "IPC-A26", "WLAN,RegCode", "true", ", \"regCode\": \"AB12CD\"")
                + "," + device("LOCK1", "IPC-A26", "WLAN,RegCode", "true", ", \"regCode\": \"AB12CD\", \"regCodeFails\": 10")
                + "," + device("LAN1", "SA3NA-B", "LAN", "true", ", \"lanOnly\": true")
                + "," + device("ELSE1", "IPC-K35", "WLAN", "true", ", \"storeId\": \"store-9\", \"userId\": \"7\"")
                + "," + device("MINE1", "IPC-K35", "WLAN", "true", ", \"storeId\": \"store-1\", \"userId\": \"42\"")
                + "," + device("OFF1", "IPC-C22", "WLAN", "false", "") + "]}").getBytes());
        server = CloudFixture.start(data);
        // store-1 matches MINE1's storeId, and the binding tests expect plain devices to end up
        // under it on the stub.
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).set("store_id", "store-1");
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).set("accesslechangeToken", "lc-token");
    }

    /**
     * Builds one device object as JSON text. online is inserted unquoted as a JSON boolean, and
     * more is spliced in before the closing brace, so it must be empty or begin with a comma. For
     * example, device("OFF1", "IPC-C22", "WLAN", "false", "") yields a device with online false
     * and one channel, 0, named OFF1.
     */
    private static String device(String sn, String model, String ability, String online, String more) {
        return "{\"deviceId\": \"" + sn + "\", \"deviceModel\": \"" + model + "\", \"ability\": \"" + ability
                + "\", \"online\": " + online + ", \"channels\": [{\"channelId\": 0, \"channelName\": \"" + sn + "\"}]" + more + "}";
    }

    /** Records the add-mode events posted while registered. */
    public static class Events {
        /**
         * Event ids in arrival order; the list is filled only while the listener is registered on
         * the default EventBus.
         */
        final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void onEvent(AddModeEvent event) {
            ids.add(event.getEventId());
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        server.stop();
    }

    /**
     * Opens the scan screen as if a code had been read: sn, rc and type go into the extras
     * deviceSnCode, regCode and deviceType, and the new activity replaces activity.
     */
    private void scan(String sn, String rc, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceScanCodeActivity.class)
                .putExtra("deviceSnCode", sn).putExtra("regCode", rc).putExtra("deviceType", type);
        activity = open(AddDeviceScanCodeActivity.class, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its startup logic has already run when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Idles until the scan screen starts another activity, then asserts that the target is
     * AddDeviceConfigurationActivity. getNextStartedActivity removes the intent it returns, so the
     * first one found is kept in a list outside the lambda and not lost on a later poll.
     */
    private Intent nextActivity() throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        CloudFixture.idleUntil(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null) started.add(i);
            return !started.isEmpty();
        });
        assertEquals(AddDeviceConfigurationActivity.class.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    /**
     * Waits until the screen's fragment manager holds any fragment and returns the first one
     * added, which the tests treat as the shown dialog.
     */
    private Fragment dialog() throws InterruptedException {
        CloudFixture.idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void anEmptySerialIsNotADeviceOfOurs() throws Exception {
        // The toast is read right after setup with no idling, so the rejection of an empty serial
        // is expected during the screen's startup.
        scan("", "", "IPC-C22");
        assertEquals(activity.getString(R.string.add_device_not_lorreno), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAuthDeviceOpensTheCodeInputStepAndAFinishedFlowEndsTheScreen() throws Exception {
        // The lowercase serial auth1 is expected back as AUTH1 in the SNCODE extra.
        scan("auth1", "", "IPC-C22");
        Intent next = nextActivity();
        assertEquals("AUTH1", next.getStringExtra("SNCODE"));
        AddDeviceConfigurationActivity config = open(AddDeviceConfigurationActivity.class, next);
        assertTrue(config.getSupportFragmentManager().findFragmentByTag("STEP") instanceof AddStep2InputValidCodeFragment);
        // Feeding RESULT_OK for the started intent back to the scan screen must finish it.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainDeviceIsBoundToTheStoreAndRenamed() throws Exception {
        scan("FREE1", "", "IPC-C22");
        Intent next = nextActivity();
        assertTrue(next.getBooleanExtra("IS_GO_TO_RENAME", false));
        assertEquals("store-1", server.device("FREE1").getString("storeId"));
        // get(0): the add broadcast is expected to be the first broadcast sent in this test.
        assertEquals("DEVICE_ACTION_PUSH_ADD_DEVICE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aModelOfTheSecondKindSendsItsImeiAndType1() throws Exception {
        // The type SA3NA-BIMEI8612 begins with LAN1's model SA3NA-B; the configuration screen is
        // expected to get deviceType 1 for it, with the device still bound to store-1.
        scan("LAN1", "", "SA3NA-BIMEI8612");
        Intent next = nextActivity();
        assertEquals(1, next.getIntExtra("deviceType", 0));
        assertEquals("store-1", server.device("LAN1").getString("storeId"));
    }

    @Test
    public void aDeviceBoundElsewhereOffersTheCustomerServiceCall() throws Exception {
        scan("ELSE1", "", "IPC-K35");
        Fragment call = dialog();
        assertTrue(call instanceof LCAlertDialog);
        // Confirming the alert must start an activity with ACTION_DIAL.
        call.getView().findViewById(R.id.tv_alert_confirm).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aRecreatedScreenKeepsItsBackButton() {
        scan("FREE1", "", "IPC-C22");
        // recreate() simulates a configuration change; the new instance must still finish when its
        // title back button is tapped.
        activity = (AddDeviceScanCodeActivity) opened.get(0).recreate().get();
        activity.findViewById(R.id.ll_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTypedSerialAlreadyInThisAccountSaysSo() throws Exception {
        scan("", "", "IPC-C22");
        // The serial is typed after startup through userInputSnCode; MINE1 is already under
        // store-1, so the add_device_in_self toast is awaited.
        activity.userInputSnCode("MINE1");
        CloudFixture.idleUntil(() -> activity.getString(R.string.add_device_in_self).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSecurityRefusalOpensTheErrorStepWithTheServerText() throws Exception {
        // LOCK1 carries a failure count on the stub, so even its stored code AB12CD is expected to
        // be refused with REG_CODE_LOCKED, and the server's message is passed on as error_des.
        scan("LOCK1", "AB12CD", "IPC-A26");
        Intent next = nextActivity();
        assertEquals(CloudServer.REG_CODE_LOCKED, next.getIntExtra("error_code", 0));
        assertEquals("too many wrong registration codes", next.getStringExtra("error_des"));
    }

    @Test
    public void aModelOfTheSecondKindGetsBindErrorsAsAToast() throws Exception {
        // REG1 holds AB12CD, so WRONG1 fails the bind; with the SA3NA-B type the error is expected
        // as a toast rather than an error step.
        scan("REG1", "WRONG1", "SA3NA-B");
        CloudFixture.idleUntil(() -> "wrong registration code".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedDeviceInfoRequestEndsTheWaitWithItsError() throws Exception {
        Business.getInstance().setLCHost("127.0.0.1:1"); // the open platform refuses the connection
        scan("FREE1", "", "IPC-C22");
        CloudFixture.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only part of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
    }

    @Test
    public void anOfflineDeviceOffersWifiOrWire() throws Exception {
        scan("OFF1", "", "IPC-C22");
        // OFF1 is offline, so instead of moving on, the screen is expected to show AddDeviceDialog
        // to choose between wifi and wire.
        assertTrue(dialog() instanceof AddDeviceDialog);
    }

    @Test
    public void choosingWireOpensTheWiredStepAndEndsTheScreen() throws Exception {
        scan("OFF1", "", "IPC-C22");
        dialog().getView().findViewById(R.id.ll_add_device_by_lan).performClick();
        Intent next = nextActivity();
        // The default passed is true, so a missing isgowifi extra also fails this check.
        assertEquals(false, next.getBooleanExtra("isgowifi", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheChoicePostsTheRestartEvent() throws Exception {
        scan("OFF1", "", "IPC-C22");
        Events listener = new Events();
        Fragment dialog = dialog();
        // Registered only after the dialog is shown, so only events from closing it are recorded;
        // the looper is idled before unregistering so that work posted by the click has run.
        EventBus.getDefault().register(listener);
        dialog.getView().findViewById(R.id.close_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(listener);
        assertEquals(R.id.add_device_set_scan_call_back, (int) listener.ids.get(0));
    }

    @Test
    public void noAnswerIn10SecondsIsANetworkTimeoutAndBackLeaves() throws Exception {
        // Port 0 picks a free port. The socket never accepts, but connections still queue in its
        // backlog of 50, so a request sent there gets no answer and the screen's timeout decides
        // the outcome.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Business.getInstance().setHost("127.0.0.1:" + silent.getLocalPort());
            scan("FREE1", "", "IPC-C22");
            // idleFor advances the looper clock by 10 seconds, so the timeout fires without a real
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(activity.getString(R.string.common_network_overtime), ShadowToast.getTextOfLatestToast());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
