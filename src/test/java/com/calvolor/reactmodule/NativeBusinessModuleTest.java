/*
 * Drives the NativeBusiness React module through its addEvent entry, which is how JavaScript calls
 * it, and through a few direct callback methods, all under Robolectric. MainActivity is set up
 * afresh for each test, and the module is taken from the app's own React instance manager.
 * Commands that reach the network are pointed at a CloudFixture server, which is stopped after
 * each test, and the assertions read the last request's fields from it. Permission prompts are
 * answered by hand through the shadow activity. The main looper is idled after every call, so
 * posted work and promise settlement finish before anything is asserted.
 */
package com.calvolor.reactmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvolor.MainActivity;
import com.calvolor.R;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.mm.android.adddevicemodule.ui.AddDeviceConfigurationActivity;
import com.mm.android.adddevicemodule.ui.AddStep2InputValidCodeFragment;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.base.Business;
import com.talberel.businesslogic.civil.CivilProtocolImpl;
import com.talberel.cloudstub.CloudServer;
import com.velvara.permission.constant.PermissionConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeBusinessModuleTest {
    /**
     * Field initialisers run for every test method, so each test gets its own activity and looks
     * the module up again.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Fetched from the running React instance, so the commands act on the same singletons the
     * tests inspect, such as Business and CivilProtocolImpl.
     */
    private final NativeBusinessModule module = (NativeBusinessModule) ((ReactApplication) activity.getApplication())
            .getReactNativeHost().getReactInstanceManager().getNativeModules().get("NativeBusiness");
    /**
     * First argument of the most recent call to answer; the callback tests reuse answer for both
     * success and error.
     */
    private Object answered;
    private CloudServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    /** addEvent as JavaScript calls it, with the params given as key, value, key, value... */
    private PromiseImpl addEvent(String command, Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Reads the arguments two at a time, as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // No listener is attached; the tests compare its toString, e.g. "pending", "resolved true"
        // or "rejected" followed by the message.
        PromiseImpl promise = new PromiseImpl(null);
        module.addEvent(command, Arguments.makeNativeMap(params), promise);
        // Runs the work the module posted to the main thread, so the promise has had its chance to
        // settle before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    private void answerPermissionRequest(int result) {
        // Granting updates the application's permission state first, because PermissionUtil checks
        // with checkSelfPermission again instead of reading the results array.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The activity passes the answer to its result registry, and from there it reaches the
        // launcher PermissionUtil registered. Only one result value is sent, which matches the
        // single-permission groups these tests request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final Callback answer = new Callback() {
        @Override
        public void invoke(Object... args) {
            answered = args[0];
        }
    };

    @Test
    public void getConstantsPublishesTheNineCommandsAndAnUnknownCommandDoesNothing() {
        Map<?, ?> commands = (Map<?, ?>) module.getConstants().get("Commands");
        assertEquals(9, commands.size());
        assertEquals("setLorrenoConfig", commands.get("setLorrenoConfig"));
        // A known host is set first, so reading it back afterwards shows the unknown command
        // changed nothing; its promise also stays pending instead of being rejected.
        Business.getInstance().setHost("here/");
        PromiseImpl promise = addEvent("noSuchCommand", "host", "elsewhere/");
        assertEquals("here/", Business.getInstance().getEnvironmentConfig().getHost());
        assertEquals("pending", promise.toString());
    }

    @Test
    public void updateUserAuthInfoMakesStoreCloudRequestsCarryTheTokenAndUserId() throws Exception {
        cloud = CloudFixture.start();
        // The token and userId must ride on the next cloud request, which is checked through the
        // stub's last request; the third value goes to preferences instead.
        addEvent("updateUserAuthInfo", "accessToken", "tok-1", "userId", 77, "accesslechangeToken", "open-1");
        CivilProtocolImpl.getInstance().checkDeviceOnline("4K0A1B2PAZ00001");
        assertEquals("tok-1", cloud.last("accessToken"));
        assertEquals("77", cloud.last("userId"));
        assertEquals("open-1", PreferencesHelper.getInstance(activity).getString("accesslechangeToken"));
    }

    @Test
    public void updateHostInfoSendsStoreCloudRequestsToTheHostGivenWithATrailingSlash() throws Exception {
        cloud = CloudFixture.start();
        // A dead address is set first, so the request can only reach the stub if updateHostInfo
        // replaced it; an answer of onLine true proves the switch.
        Business.getInstance().setHost("127.0.0.1:1/");
        addEvent("updateHostInfo", "host", "http://" + cloud.getHost() + "/");
        assertTrue(CivilProtocolImpl.getInstance().checkDeviceOnline("4K0A1B2PAZ00001").data.onLine);
        assertEquals("/api/device/DeviceOnline", cloud.last("path"));
    }

    @Test
    public void setLorrenoConfigSendsOpenPlatformRequestsToTheRealmWithThePrefixAndSafeCode() throws Exception {
        cloud = CloudFixture.start();
        // As above, the unreachable open-platform host shows the realm given to setLorrenoConfig
        // is the one used; the safe code must appear on the request.
        Business.getInstance().setLCHost("127.0.0.1:1");
        addEvent("setLorrenoConfig", "androidCode", "safe-9", "realmName", cloud.getHost());
        CivilProtocolImpl.getInstance().queryLocalRecordBitmap("4K0A1B2PAZ00001", "0", "t", 2024, 5);
        assertEquals("/gateway/media-paas/media/QueryLocalRecordBitmap", cloud.last("path"));
        assertEquals("safe-9", cloud.last("safeCode"));
    }

    @Test
    public void requestPermissionsAsksForTheGroupAndExplainsARefusal() {
        // The name "camera" selects PermissionConstant.CAMERA. A refusal then resolves false and
        // shows a dialog titled with the app name and carrying the camera explanation. Once the
        // permission is granted, a second call resolves true.
        PromiseImpl promise = addEvent("requestPermissions", "permission", "camera");
        assertEquals(Arrays.asList(PermissionConstant.CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.retail_app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.permissions_camera), shadowOf(dialog).getMessage().toString());
        assertEquals("resolved false", promise.toString());
        shadowOf(activity.getApplication()).grantPermissions(PermissionConstant.CAMERA);
        assertEquals("resolved true", addEvent("requestPermissions", "permission", "camera").toString());
    }

    @Test
    public void jumpToDeviceModuleSavesTheStoreAndOpensAddDeviceOnceCallPhoneIsGranted() {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("sn", "SN3");
        device.put("deviceType", "IPC");
        // The store id is saved before any permission prompt. CALL_PHONE is asked next, and only
        // after it is granted is the add-device screen started for result 1001 with the serial and
        // type as extras.
        addEvent("jumpToDeviceModule", "storeId", "42", "deviceInfo", device, "isOnline", true);
        assertEquals("42", PreferencesHelper.getInstance(activity).getString("store_id"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(AddDeviceConfigurationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("SN3", started.intent.getStringExtra("SNCODE"));
        assertEquals("IPC", started.intent.getStringExtra("TYPE"));
        assertTrue(started.intent.getBooleanExtra("IS_GO_TO_CODE_INPUT", false));
        // Building the started activity from the same intent checks that the code-input extra
        // opens the code-input step fragment.
        AddDeviceConfigurationActivity screen = Robolectric.buildActivity(AddDeviceConfigurationActivity.class, started.intent).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("STEP") instanceof AddStep2InputValidCodeFragment);
    }

    @Test
    public void anUnknownPermissionNameAsksNothingAndRejects() {
        // An unrecognised group name rejects with an empty message and never reaches the
        // permission system.
        assertEquals("rejected \"\"", addEvent("requestPermissions", "permission", "bluetooth").toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void areNotificationsEnabledAnswersTheStoredChoiceWhichDefaultsToTrue() {
        addEvent("setEnableRemoteNotifications", "enable", false);
        module.areNotificationsEnabled(answer, answer);
        assertEquals(false, answered);
        // Sending the command without an enable value leaves the answer at its default of true.
        addEvent("setEnableRemoteNotifications");
        module.areNotificationsEnabled(answer, answer);
        assertEquals(true, answered);
    }

    @Test
    public void theImageCacheSizeIsReportedAndClearedToNothing() throws Exception {
        // Writes a 100-byte entry into Fresco's main disk cache, so the reported size is exactly
        // "100".
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey("img"), new WriterCallback() {
            @Override
            public void write(OutputStream os) throws IOException {
                os.write(new byte[100]);
            }
        });
        module.getImgCache(answer, null);
        assertEquals("100", answered);
        module.clearImgCache(answer, null);
        // The disk caches are cleared on Fresco's own threads.
        for (int i = 0; i < 100 && Fresco.getImagePipelineFactory().getMainFileCache().getSize() > 0; i++) Thread.sleep(20);
        module.getImgCache(answer, null);
        assertEquals("0", answered);
    }

    @Test
    public void p2pInitServerResolvesWithAHostAndPortOnly() {
        // Without svrPort the call rejects; with a host and a port it resolves, and the extra
        // fields are optional.
        assertEquals("rejected \"\"", addEvent("p2pInitServer", "svrHost", "127.0.0.1").toString());
        assertTrue(addEvent("p2pInitServer", "svrHost", "127.0.0.1", "svrPort", 8800, "userName", "u", "passWord", "p", "isRelay", true).resolved);
    }

    /**
     * Builds the one-device list [{sn}] that p2pAddDevice takes as devicesJsonStr.
     */
    private List<Map<String, String>> devices(String sn) {
        return Collections.singletonList(Collections.singletonMap("sn", sn));
    }

    @Test
    public void p2pAddDeviceHandsTheDevicesOverAndSettles() {
        addEvent("p2pInitServer", "svrHost", "127.0.0.1", "svrPort", 8800);
        // The same device list without a token rejects, so the token is required.
        assertTrue(addEvent("p2pAddDevice", "token", "t", "devicesJsonStr", devices("SN1")).resolved);
        assertEquals("rejected \"\"", addEvent("p2pAddDevice", "devicesJsonStr", devices("SN1")).toString());
    }

    @Test
    public void p2pGetP2pPortGivesALocalPortForAnAddedDeviceOnly() {
        addEvent("p2pInitServer", "svrHost", "127.0.0.1", "svrPort", 8800);
        addEvent("p2pAddDevice", "token", "t", "devicesJsonStr", devices("SN2"));
        // A serial that was added gets a positive local port; a serial that never was, such as
        // SN9, gets -1.
        assertTrue((Integer) addEvent("p2pGetP2pPort", "deviceJsonStr", "{\"sn\":\"SN2\"}", "timeout", 3000).value > 0);
        assertEquals(-1, addEvent("p2pGetP2pPort", "deviceJsonStr", "{\"sn\":\"SN9\"}").value);
    }
}
