/*
 * Robolectric tests of the wired add-device flow. setUp starts the cloud stub, loads simulated
 * cameras from stubs/cameras.json, sets store-1 as the store and puts the phone on Shop-WiFi.
 * start opens AddDeviceConfigurationActivity with the extras the scan screen would send and taps
 * Next. step() reads the current page, which is the fragment in fragment_comment inside the
 * fragment tagged STEP, and awaitStep idles until a given page shows. Tests make a camera
 * reachable by setting its simulated network to Shop-WiFi, or unreachable by clearing it, and so
 * drive search, password setup, binding, renaming, timeouts and error pages.
 */
package com.mm.android.adddevicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvolor.PhoneWifi;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimulatedCamera;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.customview.DeviceInfoDisplayView;
import com.mm.android.adddevicemodule.ui.dialog.AddDeviceHelpTipDialog;
import com.mm.android.lc.adddevicemodule.R;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.cloudstub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The wired flow: the phone on "Shop-WiFi", the simulated cameras and the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class AddStepsByLanFragmentTest {
    /**
     * Serials from the simulated camera list: NEW is the camera tests put on the shop network, and
     * WIRED is started with an empty registration code.
     */
    private static final String NEW = "4K0ABC1234", WIRED = "4K0ABC5678";
    private CloudServer server;
    private ActivityController<AddDeviceConfigurationActivity> controller;
    private AddDeviceConfigurationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CloudFixture.start();
        SimulatedCamera.load(new File("stubs/cameras.json"));
        Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper.getInstance(app).set("store_id", "store-1");
        PhoneWifi.on("Shop-WiFi");
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so it is destroyed here only while still
        // alive.
        if (controller != null && !activity.isDestroyed()) controller.destroy();
        server.stop();
    }

    /**
     * Replaces the active network that ConnectivityManager reports with a connected one of the
     * given type; for example, TYPE_MOBILE makes step 1 keep its page on Next.
     */
    private static void phoneOn(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the wired flow as the scan screen does and taps Next on step 1. */
    private void start(String sn, String regCode, boolean init) {
        // init goes into ADD_DEVICE_INIT; only the runs with true reach the password page in these
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceConfigurationActivity.class)
                .putExtra("isgowifi", false).putExtra("lan", true).putExtra("wlan", true)
                .putExtra("SNCODE", sn).putExtra("REGCODE", regCode).putExtra("TYPE", "IPC-C22").putExtra("ADD_DEVICE_INIT", init);
        controller = Robolectric.buildActivity(AddDeviceConfigurationActivity.class, intent).setup();
        activity = controller.get();
        click(R.id.tv_next);
    }

    private Fragment step() {
        // Pages are nested: the activity's STEP fragment hosts them in its child fragment_comment
        // container, so this throws a NullPointerException while no STEP fragment exists.
        return activity.getSupportFragmentManager().findFragmentByTag("STEP").getChildFragmentManager().findFragmentById(R.id.fragment_comment);
    }

    private void awaitStep(Class<?> type) throws InterruptedException {
        CloudFixture.idleUntil(() -> type.isInstance(step()));
    }

    private void click(int id) {
        // Idling after each tap lets fragment transactions and work posted by the click run before
        // the next check.
        step().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown with that tag. */
    private void tap(String tag, int id) {
        activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void step1NextNeedsWifi() throws Exception {
        // On mobile data only, Next leaves step 1 in place; after switching to wifi, the same tap
        // moves on.
        phoneOn(ConnectivityManager.TYPE_MOBILE);
        start(WIRED, "", true);
        assertTrue(step() instanceof AddStep1ByLanFragment);
        // The step-1 page is also registered under its simple class name as tag.
        assertNotNull(step().getParentFragmentManager().findFragmentByTag("AddStep1ByLanFragment"));
        phoneOn(ConnectivityManager.TYPE_WIFI);
        click(R.id.tv_next);
        assertTrue(step() instanceof AddStep2ByLanFragment);
    }

    @Test
    public void aNewWiredCameraGetsItsPasswordIsBoundAndRenamed() throws Exception {
        // Putting NEW on the phone's network lets the search find it, and with init true the
        // password page follows.
        SimulatedCamera.bySerial(NEW).network = "Shop-WiFi";
        start(NEW, "RC1234", true);
        awaitStep(AddStep2InputPwdFragment.class);
        ((TextView) step().getView().findViewById(R.id.et_pwd_new)).setText("Front2024");
        ((TextView) step().getView().findViewById(R.id.et_pwd_confirm)).setText("Front2024");
        click(R.id.tv_init);
        awaitStep(AddStep2ByLanFragment.class);
        // Awaiting AddStep2ByLanFragment first checks that the flow passes through the search page
        // again before ending on AddStep3EndFragment.
        awaitStep(AddStep3EndFragment.class);
        assertEquals("Front2024", SimulatedCamera.bySerial(NEW).password);
        assertEquals("store-1", server.device(NEW).getString("storeId"));
        assertEquals("DEVICE_ACTION_PUSH_ADD_DEVICE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The name field is filled asynchronously, so the test waits for text before overwriting
        // it.
        CloudFixture.idleUntil(() -> ((TextView) step().getView().findViewById(R.id.et_device_name)).length() > 0);
        ((TextView) step().getView().findViewById(R.id.et_device_name)).setText("Till");
        click(R.id.done);
        CloudFixture.idleUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Till", server.device(NEW).getString("name"));
    }

    @Test
    public void aCameraWithoutItsRegistrationCodeOpensTheCodeInput() throws Exception {
        start(WIRED, "", true);
        awaitStep(AddStep2InputValidCodeFragment.class);
    }

    @Test
    public void aCameraNotFoundIn45sOffersANewSearch() throws Exception {
        start(NEW, "RC1234", true);
        // NEW was never put on a network, so after 45 seconds of looper time the search gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(step() instanceof AddStep2InitQueryFailedFragment);
        // Making the camera reachable before tapping restart lets the new search reach the
        // password page.
        SimulatedCamera.bySerial(NEW).network = "Shop-WiFi";
        click(R.id.tv_restart);
        awaitStep(AddStep2InputPwdFragment.class);
    }

    @Test
    public void aCameraNeverOnlineEndsOnTheErrorPage() throws Exception {
        start(NEW, "RC1234", false);
        // With init false and no reachable camera, 60 seconds of looper time lands on the wired
        // error page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(step() instanceof AddStep2ErrorByLanFragment);
        TextView help = step().getView().findViewById(R.id.tv_faid_help_tip);
        Spanned text = (Spanned) help.getText();
        // Clicks the first ClickableSpan of the help tip, which must open the help dialog tagged
        // with AddDeviceHelpTipDialog's simple class name.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(help);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AddDeviceHelpTipDialog.class.getSimpleName()));
        // tv_again goes back to searching; another 60 seconds returns to the error page, whose
        // back-home button must finish with RESULT_OK.
        click(R.id.tv_again);
        assertTrue(step() instanceof AddStep2ByLanFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.tv_step2_error_by_wlan_back_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backWhileSearchingAsksThenEndsTheFlow() throws Exception {
        // searches is a static map inside the simulated SDK. Its size before start is the
        // baseline, and after the activity is destroyed the test waits for the size to return to
        // it, so no search opened by this flow may stay registered.
        Map<?, ?> searches = ReflectionHelpers.getStaticField(INetSDK.class, "searches");
        int running = searches.size();
        start(NEW, "RC1234", true);
        // Back during a search must not finish the screen; only confirming the LCAlertDialog does.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        tap("LCAlertDialog", R.id.tv_alert_confirm);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        CloudFixture.idleUntil(() -> searches.size() == running);
    }

    @Test
    public void aRecreatedFlowKeepsItsStep() throws Exception {
        start(NEW, "RC1234", true);
        // After recreate, the restored STEP fragment is expected to show the search page again.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof AddStep2ByLanFragment);
    }

    @Test
    public void aFailedInitWithTheCameraGoneClosesTheProgressOnTheErrorStep() throws Exception {
        SimulatedCamera.bySerial(NEW).network = "Shop-WiFi";
        start(NEW, "RC1234", true);
        awaitStep(AddStep2InputPwdFragment.class);
        // Clearing the network once the password page shows makes the setup call run against a
        // camera that can no longer be reached.
        SimulatedCamera.bySerial(NEW).network = null;
        ((TextView) step().getView().findViewById(R.id.et_pwd_new)).setText("Front2024");
        ((TextView) step().getView().findViewById(R.id.et_pwd_confirm)).setText("Front2024");
        click(R.id.tv_init);
        // A progress dialog is showing while setup runs; it must be dismissed once the error step
        // appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CloudFixture.idleUntil(() -> {
            // Advancing one second per check lets timers in the flow fire while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return step() instanceof AddStep2ErrorByLanFragment;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeviceInfoViewMadeInCodeShowsTheName() {
        // Builds the view with its one- and three-argument constructors, as code would, rather
        // than inflating it from a layout; the second call only has to not throw.
        DeviceInfoDisplayView view = new DeviceInfoDisplayView(RuntimeEnvironment.getApplication());
        view.setDeviceName("Till");
        assertEquals("Till", view.getNameEtText());
        new DeviceInfoDisplayView(RuntimeEnvironment.getApplication(), null, 0).setImageBackground(R.drawable.adddevice_icon_router);
    }

    @Test
    public void aCameraBoundElsewhereOffersTheCallThenTheErrorPage() throws Exception {
        // This serial is neither NEW nor WIRED; with init false, the stub is expected to report it
        // as bound elsewhere, which shows the call400 dialog.
        start("6H0E5F6PAZ00003", "XY34ZW", false);
        CloudFixture.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("call400") != null);
        tap("call400", R.id.tv_alert_confirm);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // without the phone call permission the dialer opens with the number
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Confirming both opens the dialer and replaces the page with the error step, removing the
        // dialog.
        assertTrue(step() instanceof AddStep2ErrorByLanFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("call400"));
    }

    @Test
    public void leavingWithTheCallDialogOpenEndsQuietly() throws Exception {
        start("6H0E5F6PAZ00003", "XY34ZW", false);
        CloudFixture.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("call400") != null);
        List<Fragment> opened = new ArrayList<>();
        // Records every fragment attached from now on, including those in child managers (the true
        // flag); destroying the activity with the dialog open must attach none.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                opened.add(f);
            }
        }, true);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(), opened);
    }
}
