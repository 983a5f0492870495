/*
 * Checks how the configuration activity chooses its first step from the launch extras, and how
 * each entry leads through the flow. The entries covered are code input, rename, security error,
 * offline Wi-Fi reconfiguration, wired by default, alarm accessories and gateway rows. A cloud
 * stub is started per test, and the store id is saved for the bind calls. Helpers read the STEP
 * fragment and its child page, idling the main looper first so pending transactions land. The slow
 * polls are driven by moving the clock a tenth of a second at a time.
 */
package com.mm.android.adddevicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvolor.PhoneWifi;
import com.company.NetSDK.SimulatedCamera;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.adapter.OnLineG1ListAdapter;
import com.mm.android.lc.adddevicemodule.R;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.civil.CivilProtocolImpl;
import com.talberel.cloudstub.CloudServer;
import com.talberel.entitydefine.ChannelInfo;
import com.talberel.entitydefine.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceConfigurationActivityTest {
    private CloudServer server;
    private ActivityController<AddDeviceConfigurationActivity> controller;
    private AddDeviceConfigurationActivity activity;

    @Before
    public void setUp() throws Exception {
        // The bind and rename calls in these tests go to this stub, and the saved store id is what
        // they bind under.
        server = CloudFixture.start();
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).set("store_id", "store-1");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    private void open(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceConfigurationActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(AddDeviceConfigurationActivity.class, intent).setup();
        activity = controller.get();
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentByTag("STEP");
    }

    private Fragment child() {
        shadowOf(Looper.getMainLooper()).idle();
        return step().getChildFragmentManager().findFragmentById(R.id.fragment_comment);
    }

    /** Runs the clock on a tenth of a second. */
    private Fragment later() {
        // Moving the clock only 100 ms per call lets a test step through a poll without jumping
        // past the state it checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return child();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Builds the device info the steps read from the extras; the model is fixed as IPC-C22, which
     * tests expect back as the device type.
     */
    private static DeviceInfo device(String sn, String ability) {
        DeviceInfo info = new DeviceInfo();
        info.setSnCode(sn);
        info.setAbility(ability);
        info.setMode("IPC-C22");
        return info;
    }

    @Test
    public void codeInputFirstBindsTheDeviceWithThePasswordTyped() throws Exception {
        // The camera is reported online with admin123, so the password typed below must match it
        // for the bind to go through.
        server.report("4K0ABC1234", true, "admin123");
        Bundle extras = new Bundle();
        extras.putBoolean("IS_GO_TO_CODE_INPUT", true);
        extras.putString("SNCODE", "4K0ABC1234");
        extras.putString("REGCODE", "");
        extras.putSerializable("DEVICE_INFO", device("4K0ABC1234", "WLAN,Auth"));
        open(extras);
        // For this device the registration-code row is hidden and only the device password is
        // asked for.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_reg_code_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.et_device_pwd)).setText("admin123");
        activity.findViewById(R.id.common_confirm).performClick();
        // The end step counts as reached only once its name field shows the serial, which means
        // the device info has come back.
        CloudFixture.idleUntil(() -> step() instanceof AddStep3EndFragment
                && "4K0ABC1234".equals(((EditText) activity.findViewById(R.id.et_device_name)).getText().toString()));
        assertEquals("store-1", server.device("4K0ABC1234").getString("storeId"));
    }

    @Test
    public void renameFirstRenamesTheDeviceAndReturnsItsType() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("IS_GO_TO_RENAME", true);
        extras.putString("SNCODE", "4K0A1B2PAZ00001");
        extras.putString("ADD_DEVICE_DEVICE_TYPE", "IPC-C22");
        open(extras);
        EditText name = activity.findViewById(R.id.et_device_name);
        CloudFixture.idleUntil(() -> "4K0A1B2PAZ00001".equals(name.getText().toString()));
        name.setText("Till");
        activity.findViewById(R.id.done).performClick();
        CloudFixture.idleUntil(activity::isFinishing);
        assertEquals("Till", server.device("4K0A1B2PAZ00001").getString("name"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("IPC-C22", shadow.getResultIntent().getStringExtra("ADD_DEVICE_DEVICE_TYPE"));
        // The device type must be returned in the result intent and also saved in preferences.
        assertEquals("IPC-C22", PreferencesHelper.getInstance(activity).getString("ADD_DEVICE_DEVICE_TYPE"));
    }

    @Test
    public void securityErrorFirstShowsTheTextAndPictureAndCallsCustomerService() {
        Bundle extras = new Bundle();
        extras.putString("error_des", "too many wrong registration codes");
        // The error description and code choose the text and picture, and the same-net-only code
        // selects the same-net drawable.
        extras.putInt("error_code", CloudServer.SAME_NET_ONLY);
        open(extras);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("too many wrong registration codes", text(R.id.tv_error).getText().toString());
        ImageView picture = activity.findViewById(R.id.iv_error);
        assertEquals(R.drawable.adddevice_samenet, shadowOf(picture.getDrawable()).getCreatedFromResId());
        TextView phone = text(R.id.tv_help_phone);
        ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].onClick(phone);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());
    }

    @Test
    public void offlineWifiReconfigurationPairsWithoutWirePollsUntilOnlineAndReturnsTheNetworkAndType() throws Exception {
        SimulatedCamera.load(new File("stubs/cameras.json"));
        // The camera is bound to the store before the flow starts, making it a known device that
        // is offline.
        CivilProtocolImpl.getInstance().bindDevice("store-1", "4K0ABC1234", "", "", 0); // added before, offline since
        PhoneWifi.on("Shop-WiFi");
        Bundle extras = new Bundle();
        extras.putBoolean("wifi_config", true);
        extras.putBoolean("lan", true);
        extras.putSerializable("deviceinfo", device("4K0ABC1234", "WLAN,Auth"));
        open(extras);
        Fragment first = child();
        assertTrue(first instanceof AddStep1ByWlanFragment);
        assertEquals(activity.getString(R.string.dev_manager_detail_wifi), text(R.id.tv_title_center).getText().toString());
        assertEquals(View.INVISIBLE, text(R.id.tv_title_right).getVisibility());
        // In this mode the right title area is hidden and only opens the Wi-Fi steps again, so no
        // wired switch is offered.
        activity.findViewById(R.id.ll_title_right).performClick();
        assertTrue(step() instanceof AddStepsByWlanFragment);
        ((EditText) activity.findViewById(R.id.wifi_pwd)).setText("shop-pass");
        activity.findViewById(R.id.next).performClick();
        assertTrue(child() instanceof AddStep1TipByWlanFragment);
        // A second server started from another data file takes the camera's report on joining, so
        // the main stub still sees the camera offline.
        CloudServer elsewhere = CloudServer.start(new File("stubs/cloud-data.json")); // the camera's report on joining goes astray
        activity.findViewById(R.id.tv_next).performClick();
        CloudFixture.idleUntil(() -> "Shop-WiFi".equals(SimulatedCamera.bySerial("4K0ABC1234").network));
        // Fifty rounds of 100 ms of clock plus a short real sleep give about five seconds of
        // polling while the camera stays offline.
        for (int i = 0; i < 50; i++) {
            later();
            Thread.sleep(5);
        }
        assertTrue(child() instanceof AddStep2SmartConfigFragment); // still polling an offline camera
        elsewhere.stop();
        // Only after the other server is stopped and the camera is reported online to the main
        // stub may polling reach the end step.
        server.report("4K0ABC1234", true, null);
        CloudFixture.idleUntil(() -> later() instanceof AddStep3EndFragment);
        activity.onBackPressed();
        // Leaving the end step returns the joined network name and the device type.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Shop-WiFi", result.getStringExtra("wifiName"));
        assertEquals("IPC-C22", result.getStringExtra("deviceType"));
    }

    @Test
    public void theRightTextSwitchesToTheAllowedModeKeepingTheArgumentsAndBackFinishes() {
        Bundle extras = new Bundle();
        extras.putBoolean("isgowifi", true);
        extras.putBoolean("lan", true);
        extras.putString("SNCODE", "4K0ABC1234");
        open(extras);
        assertTrue(child() instanceof AddStep1ByWlanFragment);
        assertEquals(activity.getString(R.string.add_devices), text(R.id.tv_title_center).getText().toString());
        assertEquals(activity.getString(R.string.add_device_by_wired), text(R.id.tv_title_right).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.tv_title_right).getVisibility());
        // The right title switches to the wired steps and keeps the serial in the new step's
        // arguments; after that the title hides and a second click stays wired.
        activity.findViewById(R.id.ll_title_right).performClick();
        assertTrue(child() instanceof AddStep1ByLanFragment);
        assertEquals("4K0ABC1234", step().getArguments().getString("SNCODE"));
        assertEquals(View.INVISIBLE, text(R.id.tv_title_right).getVisibility());
        activity.findViewById(R.id.ll_title_right).performClick();
        assertTrue(child() instanceof AddStep1ByLanFragment);
        activity.findViewById(R.id.ll_title_left).performClick();
        assertTrue(activity.isFinishing());
        // The left title finishes with RESULT_CANCELED, since nothing was added.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutExtrasTheWiredStepOpensAndARecreatedScreenKeepsItsTitleBar() {
        controller = Robolectric.buildActivity(AddDeviceConfigurationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceConfigurationActivity.class)).setup();
        activity = controller.get();
        assertTrue(child() instanceof AddStep1ByLanFragment);
        // After recreation the restored step must still be the wired one, and the title bar's back
        // must still work.
        activity = controller.recreate().get();
        assertTrue(child() instanceof AddStep1ByLanFragment);
        activity.findViewById(R.id.ll_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRenameStepLeftBeforeTheDeviceInfoArrivesDropsIt() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("error_des", "");
        // An empty error description is only there to open the activity; the end step is then
        // added and removed by hand.
        open(extras);
        AddStep3EndFragment end = new AddStep3EndFragment();
        end.setArguments(new Bundle());
        end.getArguments().putString("SNCODE", "4K0A1B2PAZ00001");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.comment, end).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(end).commitNow();
        // Waits until the end step's device info request has reached the server, so its reply
        // comes after the step is gone.
        CloudFixture.idleUntil(() -> String.valueOf(server.last("path")).endsWith("/BindDeviceInfo"));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle(); // the late reply must not touch the detached step
        }
    }

    @Test
    public void anAlarmAccessoryShowsThatNoGatewayIsOnline() {
        Bundle extras = new Bundle();
        extras.putBoolean("IS_ADD_AP_DEVICE", true);
        extras.putString("SNCODE", "AP0001");
        extras.putString("MODEL_NAME", "PIR sensor");
        open(extras);
        shadowOf(Looper.getMainLooper()).idle();
        // The accessory extras open the PIR alarm step, which shows the model name passed in.
        assertTrue(step() instanceof AddAlarmPIRFragment);
        assertEquals("PIR sensor", text(R.id.tv_ap_type).getText().toString());
        // The default stub reports no online gateway, so the empty tip shows, the list hides and
        // next stays disabled.
        assertEquals(View.VISIBLE, text(R.id.tv_empty_g1_tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_online_g1_list).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void theAccessoryStepsOpenDirectlyAndBackAsksUntilTheRingTimesOut() {
        Bundle extras = new Bundle();
        extras.putBoolean("IS_ADD_AP_DEVICE", true);
        open(extras);
        AddStepsForApFragment steps = new AddStepsForApFragment();
        steps.setArguments(new Bundle());
        // The accessory steps are committed directly under the STEP tag, skipping the alarm step
        // so the pairing ring can be reached.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.comment, steps, "STEP").commitNow();
        assertTrue(child() instanceof AddStep1ForApFragment);
        activity.findViewById(R.id.tv_next).performClick();
        assertTrue(child() instanceof AddStep2ForApFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("stop_config_dialog").isVisible());
        // 61 seconds of clock let the ring time out; the timeout text and continue view must show,
        // and the stop dialog must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, text(R.id.tv_wait_continue).getVisibility());
        assertEquals(activity.getString(R.string.add_step2_for_ap_connecting_to_tplink_time_out), text(R.id.loading_str).getText().toString());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("stop_config_dialog"));
        // Once timed out, back must finish at once without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGatewayListChecksTheChosenRowAndTipsAnOldSingleChannelArc() {
        DeviceInfo old = device("G1OLD", "");
        old.setCatalog(DeviceInfo.DeviceCatalog.ARC);
        old.setChannelList(Collections.singletonList(new ChannelInfo()));
        // The version is set by reflection; together with the ARC catalog and a single channel, it
        // makes the first row show the upgrade tip.
        ReflectionHelpers.setField(old, "version", "2.400.0000000.0.R.20160101");
        OnLineG1ListAdapter adapter = new OnLineG1ListAdapter(R.layout.add_alarm_online_g1_list_item,
                Arrays.asList(old, device("G1NEW", "")), RuntimeEnvironment.getApplication());
        // Only the chosen row, here the second, is checked, and the adapter returns that row's
        // device as the selected item.
        adapter.setSelectedItemPosition(1);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent), second = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_device_upgrade_tip).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_device_upgrade_tip).getVisibility());
        assertFalse(((CheckedTextView) first.findViewById(R.id.tv_device_g1_name)).isChecked());
        assertTrue(((CheckedTextView) second.findViewById(R.id.tv_device_g1_name)).isChecked());
        assertEquals("G1NEW", adapter.getSelectedItem().getSnCode());
    }
}
