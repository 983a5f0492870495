/*
 * Drives the whole wireless add-device flow of the configuration activity under Robolectric,
 * against a cloud stub built per test from a temp JSON file and simulated cameras from a stub
 * file. setUp puts the phone on Shop-WiFi with location granted and a store id saved, and builds
 * the launch intent. Tests then walk the steps through helpers: page finds the current child of
 * the STEP fragment, await polls until a given step class shows, and advance moves the main looper
 * clock one second at a time. Timeouts are reached by advancing the clock, not by waiting in real
 * time.
 */
package com.mm.android.adddevicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvolor.PhoneWifi;
import com.company.NetSDK.SimulatedCamera;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.customview.RingView;
import com.mm.android.adddevicemodule.ui.dialog.AddDeviceHelpTipDialog;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.lc.adddevicemodule.R;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.cloudstub.CloudServer;
import com.talberel.entitydefine.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceByWlanTest {
    private static final String SN = "4K0ABC1234";
    /**
     * The application context and its Wi-Fi manager are shared by setup, helpers and tests, and
     * the Wi-Fi shadow feeds the scan result the first step reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private CloudServer cloud;
    private SimulatedCamera camera;
    private Intent intent;
    private ActivityController<AddDeviceConfigurationActivity> controller;
    private AddDeviceConfigurationActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud(", \"ability\": \"WLAN,Auth\"");
        SimulatedCamera.load(new File("stubs/cameras.json"));
        // Tests change this camera directly (its init status, password and network) to steer the
        // flow, so it must be the same object the pairing code finds by serial.
        camera = SimulatedCamera.bySerial(SN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // One WPA2 scan result for Shop-WiFi, so the flow can see that network and its security
        // type.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Shop-WiFi", "a0:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        PhoneWifi.on("Shop-WiFi");
        PreferencesHelper.getInstance(app).set("store_id", "store-1");
        PreferencesHelper.getInstance(app).set("accesslechangeToken", "lc-token");
        // as NativeBusiness's jumpToDeviceModule opens the flow
        intent = new Intent(app, AddDeviceConfigurationActivity.class).putExtra("lan", true).putExtra("wlan", true)
                .putExtra("ADD_DEVICE_INIT", true).putExtra("isgowifi", true).putExtra("REGCODE", "").putExtra("SNCODE", SN)
                .putExtra("TYPE", "IPC-C22").putExtra("ADD_DEVICE_DEVICE_TYPE", "IPC-C22");
    }

    @After
    public void tearDown() {
        // The controller is null when a test never started the activity, so it is destroyed only
        // if set; the cloud always exists because setUp starts it.
        if (controller != null) controller.destroy();
        cloud.stop();
    }

    private void start() {
        controller = Robolectric.buildActivity(AddDeviceConfigurationActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The cloud knows the camera, unbound and offline unless the fields more say otherwise. */
    private void cloud(String more) throws Exception {
        // A test may restart the cloud with other fields, so the stub started in setUp is stopped
        // first to leave only one running.
        if (cloud != null) cloud.stop();
        File data = File.createTempFile("wlan", ".json");
        data.deleteOnExit();
        // The extra text is spliced just before the device object's closing brace, so it must
        // start with a comma. For example, cloud(", \"ability\": \"WLAN,Auth\"") ends the object
        // with the channels array followed by the ability field.
        Files.write(data.toPath(), ("{\"devices\": [{\"deviceId\": \"" + SN + "\", \"deviceModel\": \"IPC-C22\", \"online\": false,"
                + " \"channels\": [{\"channelId\": 0, \"channelName\": \"Entrance\"}]" + more + "}]}").getBytes());
        cloud = CloudFixture.start(data);
    }

    /** The page in the step frame. */
    private Fragment page() {
        // The activity holds the current step under the tag STEP, and that step shows its own
        // pages in a child container, so both fragment managers are needed.
        Fragment steps = activity.getSupportFragmentManager().findFragmentByTag("STEP");
        return steps.getChildFragmentManager().findFragmentById(R.id.fragment_comment);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        // Polls until the wanted page class shows, because steps change after cloud replies or
        // posted tasks and not at once.
        CloudFixture.idleUntil(() -> type.isInstance(page()));
        return type.cast(page());
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) page().getView().findViewById(id)).setText(text);
    }

    private static void link(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span in the text, the way a tap on a link inside a TextView
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Runs the clock on second by second (idleFor alone runs a task that reposts itself only once). */
    private static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The fragment shown over the step frame (help pages, dialogs are found by tag). */
    private Fragment top() {
        // Idles the looper first so pending fragment transactions are committed before the overlay
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.comment);
    }

    private View dialog(String tag) throws InterruptedException {
        // Polls until a fragment with this tag is added, then returns its view so a button inside
        // the dialog can be clicked.
        CloudFixture.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** An already set-up camera: no password page, the platform phase comes next. */
    private void cameraSetUp() {
        // An init status of 2 plus a known password makes the camera count as already initialised,
        // which the tests use to skip the password-setting page.
        camera.initStatus = 2;
        camera.password = "admin123";
    }

    /** Step 1 with this password, the tip page, then on to the pairing page. */
    private void pair(String password) throws InterruptedException {
        // Starts the activity only on first use, so a test can pair again on the same screen after
        // an earlier attempt.
        if (activity == null) start();
        await(AddStep1ByWlanFragment.class);
        type(R.id.wifi_pwd, password);
        click(R.id.next);
        await(AddStep1TipByWlanFragment.class);
        click(R.id.tv_next);
    }

    /** Pairing with a password the camera never answers to: the ring ends on the help page. */
    private AddStep2HelpFragment help(String password) throws InterruptedException {
        pair(password);
        // 122 seconds of clock lets the pairing ring run out with no reply, which leaves the help
        // page on top of the step frame.
        advance(122);
        return (AddStep2HelpFragment) top();
    }

    @Test
    public void stepOneShowsTheNetworkFiltersThePasswordAndFollowsConnectivity() throws Exception {
        start();
        await(AddStep1ByWlanFragment.class);
        assertEquals("Shop-WiFi", ((TextView) page().getView().findViewById(R.id.ssid)).getText().toString());
        // The accented character is dropped by the field's filter, so only the plain part of the
        // password remains.
        type(R.id.wifi_pwd, "shop-pass\u00e9");
        assertEquals("shop-pass", ((TextView) page().getView().findViewById(R.id.wifi_pwd)).getText().toString());
        PhoneWifi.on("Back-Office");
        // The SSID label follows a connectivity broadcast; switching the simulated network alone
        // is not what this step checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Back-Office", ((TextView) page().getView().findViewById(R.id.ssid)).getText().toString());
        click(R.id.next);
        // The tip page gets the network and password of step one as arguments, so they must
        // reflect the latest connectivity state.
        assertEquals("Back-Office", await(AddStep1TipByWlanFragment.class).getArguments().getString("SSID"));
        assertEquals("shop-pass", page().getArguments().getString("SSID_PWD"));
    }

    @Test
    public void offWifiNextIsDisabledAndWithLocationOffItsSettingsAreOffered() throws Exception {
        // With location off and no active network, the next button must stay disabled and a dialog
        // must offer the location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        await(AddStep1ByWlanFragment.class);
        assertFalse(page().getView().findViewById(R.id.next).isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        PhoneWifi.on("Shop-WiFi"); // no broadcast: coming back from the settings refreshes the page
        // Pausing and resuming stands in for returning from the settings screen, and it must
        // refresh the SSID and enable next without a broadcast.
        controller.pause().resume();
        assertEquals("Shop-WiFi", ((TextView) page().getView().findViewById(R.id.ssid)).getText().toString());
        assertTrue(page().getView().findViewById(R.id.next).isEnabled());
    }

    @Test
    public void theTipPageNeedsWifiOnAndJoined() throws Exception {
        start();
        await(AddStep1ByWlanFragment.class);
        click(R.id.next);
        await(AddStep1TipByWlanFragment.class);
        // With Wi-Fi off, the tip page's next must only show a toast asking to connect.
        wifi.setWifiEnabled(false);
        click(R.id.tv_next);
        assertEquals(activity.getString(R.string.add_step1_con_wifi), ShadowToast.getTextOfLatestToast());
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()); // on, but joined to no network
        click(R.id.tv_next);
        shadowOf(Looper.getMainLooper()).idle();
        // Wi-Fi on but joined to no network must also keep the flow on the tip page.
        assertTrue(page() instanceof AddStep1TipByWlanFragment);
        PhoneWifi.on("Shop-WiFi");
        wifi.setWifiEnabled(true);
        click(R.id.tv_next);
        await(AddStep2SmartConfigFragment.class);
    }

    @Test
    public void theRingTakesTheSecondItIsGiven() {
        RingView ring = new RingView(app);
        // A progress of 45 must already count as finished for the ring.
        ring.updateProgress(45);
        assertTrue(ring.isFinishCount());
    }

    @Test
    public void theCameraPairsGetsItsPasswordIsBoundAndRenamed() throws Exception {
        pair("shop-pass");
        await(AddStep2InputPwdFragment.class);
        assertEquals("Shop-WiFi", camera.network);
        // A letters-only password keeps the init button disabled, while two well-formed but
        // different entries reach the click and give the mismatch toast.
        type(R.id.et_pwd_new, "abcdefgh");
        assertFalse(page().getView().findViewById(R.id.tv_init).isEnabled());
        type(R.id.et_pwd_new, "Secret99");
        type(R.id.et_pwd_confirm, "Secret98");
        click(R.id.tv_init);
        assertEquals(activity.getString(R.string.add_step2_init_pwd_tip_new_confirm), ShadowToast.getTextOfLatestToast());
        type(R.id.et_pwd_confirm, "Secret99");
        click(R.id.tv_init);
        Bundle back = await(AddStep3EndFragment.class).getArguments();
        // The end step's arguments show that the camera is no longer uninitialised and carry the
        // new password, which the simulated camera must now hold as well.
        assertFalse(back.getBoolean("ADD_DEVICE_INIT"));
        assertEquals("Secret99", back.getString("ADD_DEVICE_INIT_PWD"));
        assertEquals("Secret99", camera.password);
        // The bind uses the store id saved in preferences during setUp.
        assertEquals("store-1", cloud.device(SN).getString("storeId"));
        // The end page fills the name field with the serial once the device info arrives, so the
        // rename waits for that before typing.
        CloudFixture.idleUntil(() -> SN.equals(((TextView) page().getView().findViewById(R.id.et_device_name)).getText().toString()));
        type(R.id.et_device_name, "Door");
        click(R.id.done);
        CloudFixture.idleUntil(activity::isFinishing);
        assertEquals("Door", cloud.device(SN).getString("name"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("IPC-C22", shadowOf(activity).getResultIntent().getStringExtra("ADD_DEVICE_DEVICE_TYPE"));
    }

    /**
     * Asserts one visibility on all five failure views of the ring page: the two tips, retry, back
     * to the password step and back home.
     */
    private static void failureViews(View page, int visibility) {
        for (int id : new int[]{R.id.tv_faid_tip, R.id.tv_faid_help_tip, R.id.tv_again, R.id.tv_return_back_to_pwd_input,
                R.id.tv_step2_error_by_wlan_back_home}) {
            assertEquals(visibility, page.findViewById(id).getVisibility());
        }
    }

    /** The failure views stay hidden while the ring runs, through the platform phase, until it fails. */
    @Test
    public void aWrongWifiPasswordEndsOnTheHelpPage() throws Exception {
        pair("wrong-pass");
        View ring = await(AddStep2SmartConfigFragment.class).getView();
        // After one second the ring is running and no failure view or continue prompt may show
        // yet.
        advance(1);
        failureViews(ring, View.GONE);
        assertEquals(View.GONE, ring.findViewById(R.id.tv_waiting_continue).getVisibility());
        // Together with the second above, this makes 122 seconds, enough for the ring to end with
        // no reply.
        advance(121);
        // The camera never joined, because the wrong password was played.
        assertNull(camera.network);
        ((AddStep2HelpFragment) top()).getView().findViewById(R.id.tv_light_green_always).performClick();
        advance(1);
        failureViews(ring, View.GONE);
        // Advances up to 50 more seconds, one at a time, until the retry view shows, so the test
        // needs no fixed duration for the platform phase.
        for (int i = 0; i < 50 && ring.findViewById(R.id.tv_again).getVisibility() != View.VISIBLE; i++) advance(1);
        failureViews(ring, View.VISIBLE);
    }

    @Test
    public void theHelpPageOffersTheSolutionTheCallAndTheWiredFlow() throws Exception {
        // Red steady opens the solution page, and back must return to the same help page.
        help("wrong-pass").getView().findViewById(R.id.tv_light_red_always).performClick();
        assertTrue(top() instanceof AddStep2HelpSolutionFragment);
        activity.onBackPressed();
        AddStep2HelpFragment help = (AddStep2HelpFragment) top();
        link(help.getView().findViewById(R.id.tv_help_phone));
        // The phone link asks for confirmation in a dialog before dialling.
        dialog(LCAlertDialog.class.getName()).findViewById(R.id.tv_alert_confirm).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        advance(1); // taps closer than 500 ms count as one
        help.getView().findViewById(R.id.tv_add_by_lan).performClick();
        assertTrue(top() instanceof AddStepsByLanFragment);
    }

    @Test
    public void aRedFlashingLightGoesBackToThePasswordStep() throws Exception {
        // Red flashing goes back to the password step, so pairing again with the right password
        // must reach the password-setting page.
        help("wrong-pass").getView().findViewById(R.id.tv_light_red_flash).performClick();
        pair("shop-pass");
        await(AddStep2InputPwdFragment.class);
    }

    @Test
    public void tryingAgainResumesThePairing() throws Exception {
        // Taking the camera out of the list makes even the right password go unanswered, so the
        // ring ends on the help page.
        SimulatedCamera.ALL.remove(camera);
        AddStep2HelpFragment help = help("shop-pass");
        SimulatedCamera.ALL.add(camera);
        // With the camera back in the list, try again must resume pairing and reach the
        // password-setting page.
        help.getView().findViewById(R.id.tv_try_again).performClick();
        await(AddStep2InputPwdFragment.class);
    }

    @Test
    public void aGreenLightGoesOnToThePlatformWhichAsksForTheDevicePassword() throws Exception {
        cameraSetUp();
        AddStep2HelpFragment help = help("wrong-pass");
        // The camera joins on its own after the failed pairing, which is what a steady green light
        // reports.
        camera.join("Shop-WiFi", "shop-pass");
        help.getView().findViewById(R.id.tv_light_green_always).performClick();
        await(AddStep2InputValidCodeFragment.class);
        type(R.id.et_device_pwd, "nope1234");
        click(R.id.common_confirm);
        // A device password other than the one set in cameraSetUp must show the error tip, while
        // admin123 must bind and reach the end step.
        CloudFixture.idleUntil(() -> page().getView().findViewById(R.id.tv_device_pwd_error_tip).getVisibility() == View.VISIBLE);
        type(R.id.et_device_pwd, "admin123");
        click(R.id.common_confirm);
        await(AddStep3EndFragment.class);
        assertEquals("store-1", cloud.device(SN).getString("storeId"));
    }

    @Test
    public void aWrongRegistrationCodeIsMarkedAndALockedOneOpensTheSecurityErrorPage() throws Exception {
        // The cloud stub starts this device at 9 registration-code failures, with AB12CD as its
        // code.
        cloud(", \"ability\": \"WLAN,RegCode\", \"regCode\": \"AB12CD\", \"regCodeFails\": 9");
        DeviceInfo info = new DeviceInfo();
        info.setAbility("WLAN,RegCode");
        // These extras open the code input directly as the STEP fragment itself, not as a child
        // page, so its views are read from that fragment.
        intent.putExtra("IS_GO_TO_CODE_INPUT", true).putExtra("DEVICE_INFO", info);
        start();
        Fragment code = activity.getSupportFragmentManager().findFragmentByTag("STEP");
        ((TextView) code.getView().findViewById(R.id.et_reg_code)).setText("WRONG1");
        code.getView().findViewById(R.id.tv_input_ok).performClick();
        CloudFixture.idleUntil(() -> code.getView().findViewById(R.id.tv_reg_code_error_tip).getVisibility() == View.VISIBLE);
        // The second wrong entry must replace the step with the security error page.
        code.getView().findViewById(R.id.tv_input_ok).performClick();
        CloudFixture.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("STEP") instanceof AddStepsSecurityErrorFragment);
    }

    @Test
    public void aFailedRenameShowsItsToast() throws Exception {
        // A store and user make the device bound, so the flow can open straight on rename.
        cloud(", \"storeId\": \"store-1\", \"userId\": \"42\"");
        intent.putExtra("IS_GO_TO_RENAME", true);
        start();
        View end = activity.getSupportFragmentManager().findFragmentByTag("STEP").getView();
        CloudFixture.idleUntil(() -> SN.equals(((TextView) end.findViewById(R.id.et_device_name)).getText().toString()));
        // Stopping the cloud makes the rename request fail; the activity must then stay open and
        // only show the failure toast.
        cloud.stop();
        end.findViewById(R.id.done).performClick();
        CloudFixture.idleUntil(() -> activity.getString(R.string.common_rename_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeviceBoundElsewhereOffersTheCallThenTheErrorViewRetriesAndGoesHome() throws Exception {
        // The device is bound to another store and user, so adding it here must be refused.
        cloud(", \"ability\": \"WLAN,Auth\", \"storeId\": \"store-9\", \"userId\": \"7\"");
        cameraSetUp();
        pair("shop-pass");
        // The refusal first offers a call dialog, and cancelling it must show the error view.
        dialog("call400").findViewById(R.id.tv_alert_cancel).performClick();
        CloudFixture.idleUntil(() -> page().getView().findViewById(R.id.tv_again).getVisibility() == View.VISIBLE);
        link(page().getView().findViewById(R.id.tv_faid_help_tip));
        dialog(AddDeviceHelpTipDialog.class.getSimpleName());
        // Retry must hit the same refusal and offer the call again, and back home must then finish
        // with RESULT_OK.
        click(R.id.tv_again);
        dialog("call400").findViewById(R.id.tv_alert_cancel).performClick();
        CloudFixture.idleUntil(() -> page().getView().findViewById(R.id.tv_again).getVisibility() == View.VISIBLE);
        click(R.id.tv_step2_error_by_wlan_back_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterARetryThePasswordStepSendsTheNewPassword() throws Exception {
        // Bound elsewhere, but the camera is not yet set up, so the password page still shows
        // before the refusal.
        cloud(", \"ability\": \"WLAN,Auth\", \"storeId\": \"store-9\", \"userId\": \"7\"");
        pair("shop-pass");
        await(AddStep2InputPwdFragment.class);
        type(R.id.et_pwd_new, "Secret99");
        type(R.id.et_pwd_confirm, "Secret99");
        click(R.id.tv_init);
        dialog("call400").findViewById(R.id.tv_alert_cancel).performClick();
        CloudFixture.idleUntil(() -> page().getView().findViewById(R.id.tv_again).getVisibility() == View.VISIBLE);
        // Clearing the network lets the second pairing prove that the camera rejoins.
        camera.network = null;
        // The back-to-password link must return to the Wi-Fi password step, and pairing from there
        // must reach the camera again.
        link(page().getView().findViewById(R.id.tv_return_back_to_pwd_input));
        pair("shop-pass");
        CloudFixture.idleUntil(() -> "Shop-WiFi".equals(camera.network));
    }

    @Test
    public void aFailedInitOpensTheErrorPageWhoseRetryResumesTheSearch() throws Exception {
        pair("shop-pass");
        await(AddStep2InputPwdFragment.class);
        // The camera's status is changed after the password page has shown, so the init request
        // fails and opens the error page.
        camera.initStatus = 2;
        type(R.id.et_pwd_new, "Secret99");
        type(R.id.et_pwd_confirm, "Secret99");
        click(R.id.tv_init);
        await(AddStep2ErrorByWlanFragment.class);
        link(page().getView().findViewById(R.id.tv_faid_help_tip));
        dialog(AddDeviceHelpTipDialog.class.getSimpleName());
        // Retry from that error page resumes the search, which now finds an initialised camera and
        // asks for its device password.
        click(R.id.tv_again);
        await(AddStep2InputValidCodeFragment.class);
    }

    @Test
    public void aSearchThatMissesTheCameraEndsOnTheQueryFailedPageWhoseRestartSearchesAgain() throws Exception {
        start();
        await(AddStep1ByWlanFragment.class);
        type(R.id.wifi_pwd, "shop-pass");
        click(R.id.next);
        await(AddStep1TipByWlanFragment.class);
        // The phone moves to another network after step one, so the search started on the next tap
        // misses the camera.
        PhoneWifi.on("Back-Office");
        click(R.id.tv_next);
        await(AddStep2SmartConfigFragment.class);
        String searching = activity.getString(R.string.add_step2_init_query);
        // Waits for the search text on the ring page, so the 121 seconds below run during the
        // search.
        CloudFixture.idleUntil(() -> searching.equals(((TextView) page().getView().findViewById(R.id.loading_str)).getText().toString()));
        advance(121);
        await(AddStep2InitQueryFailedFragment.class);
        PhoneWifi.on("Shop-WiFi");
        // Back on Shop-WiFi, restart must search again and find the uninitialised camera.
        click(R.id.tv_restart);
        await(AddStep2InputPwdFragment.class);
    }

    @Test
    public void backWhileTheRingRunsAsksToStop() throws Exception {
        pair("wrong-pass");
        await(AddStep2SmartConfigFragment.class);
        // Back while the ring runs must ask to stop: cancelling keeps the activity, and confirming
        // finishes it.
        activity.onBackPressed();
        dialog("stop_config_dialog").findViewById(R.id.tv_alert_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog("stop_config_dialog").findViewById(R.id.tv_alert_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
