/*
 * Exercises the React Native add-device module against a simulated camera loaded from a JSON file.
 * A shadowed Wi-Fi manager sees a shop network and the camera's hotspot, and the phone starts on
 * the shop network. Each call gets a PromiseImpl whose settled flag and value are polled through
 * await, or read at once for calls that settle before returning. The tests cover finding and
 * initialising the camera, joining and leaving its hotspot, listing the networks it sees, handing
 * it router credentials, and sound pairing with SmartConfig.
 */
package com.talberel.rnadddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calvolor.MainApplication;
import com.calvolor.PhoneWifi;
import com.company.NetSDK.SimulatedCamera;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.talberel.cloudstub.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNReactNativeAdddeviceModuleTest {
    private static final String SN = "4K0ABC1234";
    private WifiManager wifi;
    private RNReactNativeAdddeviceModule module;
    /**
     * The simulated camera's password and network fields show what the module's calls changed.
     */
    private SimulatedCamera camera;

    @Before
    public void setUp() throws Exception {
        SimulatedCamera.load(new File("stubs/cameras.json"));
        camera = SimulatedCamera.bySerial(SN);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The scan shows the shop network and the camera's hotspot. The hotspot's BSSID, in upper
        // case, is the address later passed to SmartConfig.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Shop-WiFi", "a0:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("TE3-DC0E", "3c:ef:8c:00:00:01", "[WPA2-PSK-CCMP][ESS]", -30, 2437)));
        // The phone starts on the shop network, and tests move it to the hotspot when they need to
        // reach the camera.
        PhoneWifi.on("Shop-WiFi");
        module = (RNReactNativeAdddeviceModule) app.getReactNativeHost().getReactInstanceManager()
                .getNativeModules().get("RNReactNativeAdddevice");
    }

    /**
     * Polls up to 100 rounds of a 50 ms sleep followed by a main looper idle, about 5 s in all.
     * The sleep gives background work time to post its result before the idle runs it.
     */
    private static Object await(PromiseImpl promise) throws InterruptedException {
        for (int i = 0; i < 100 && !promise.settled; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(promise.settled);
        return promise.value;
    }

    private Object search() throws InterruptedException {
        PromiseImpl promise = new PromiseImpl(null);
        module.searchUninitDevice(SN, promise);
        return await(promise);
    }

    @Test
    public void searchReportsUninitialisedCameraOnItsHotspot() throws Exception {
        PhoneWifi.on("TE3-DC0E");
        // On the camera's hotspot the search resolves a map, and the camera reports hasInited
        // false.
        assertEquals(false, ((Map<?, ?>) search()).get("hasInited"));
    }

    @Test
    public void searchFindingOnlyOtherSerialsRejectsAfterFiveSeconds() {
        PromiseImpl promise = new PromiseImpl(null);
        module.searchUninitDevice(SN, promise);
        // idleFor advances the looper's fake clock, with no real waiting. The search is still open
        // at 4900 ms and is rejected with an empty message at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(promise.settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("rejected \"\"", promise.toString());
    }

    @Test
    public void initDeviceSetsPasswordAndCameraThenReportsInited() throws Exception {
        PhoneWifi.on("TE3-DC0E");
        search();
        PromiseImpl promise = new PromiseImpl(null);
        // initDevice settles before returning, so its value is read without await. A new search
        // then sees hasInited true and the camera holds the new password.
        module.initDevice(SN, "Secret99", promise);
        assertEquals(true, promise.value);
        assertEquals(true, ((Map<?, ?>) search()).get("hasInited"));
        assertEquals("Secret99", camera.password);
    }

    @Test
    public void connectDeviceHotWifiPutsPhoneOnHotspot() {
        PromiseImpl promise = new PromiseImpl(null);
        module.connectDeviceHotWifi("TE3-DC0E", "hotspot-pass", promise);
        assertEquals(true, promise.value);
        // The connection info reports the SSID wrapped in double quotes, as Android does for named
        // networks.
        assertEquals("\"TE3-DC0E\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void getCurrentWifiSSIdResolvesPhonesNetwork() {
        PromiseImpl promise = new PromiseImpl(null);
        module.getCurrentWifiSSId(promise);
        assertEquals("\"Shop-WiFi\"", ((Map<?, ?>) promise.value).get("SSID"));
    }

    @Test
    public void getWifiListListsNetworksCameraSees() throws Exception {
        // With the right device password the camera lists both scanned networks, shop first, with
        // its numeric encryption fields.
        camera.password = "admin123";
        PhoneWifi.on("TE3-DC0E");
        PromiseImpl promise = new PromiseImpl(null);
        module.getWifiList(promise);
        List<?> list = (List<?>) await(promise);
        assertEquals(2, list.size());
        Map<?, ?> shop = (Map<?, ?>) list.get(0);
        assertEquals("Shop-WiFi", shop.get("SSID"));
        assertEquals(12, shop.get("encry"));
        assertEquals(3, shop.get("encrAlgr"));
    }

    @Test
    public void getWifiListWithWrongDevicePasswordResolvesEmpty() throws Exception {
        // A wrong device password resolves an empty list instead of rejecting.
        camera.password = "other";
        PhoneWifi.on("TE3-DC0E");
        PromiseImpl promise = new PromiseImpl(null);
        module.getWifiList(promise);
        assertTrue(((List<?>) await(promise)).isEmpty());
    }

    @Test
    public void setDeviceWifiConfigMovesCameraToRouterAndPhoneBack() throws Exception {
        // Only this test needs the cloud stub, because the camera reports itself online there once
        // it joins the router. The stub is stopped before the last search.
        CloudServer cloud = CloudServer.start(new File("stubs/cloud-data.json"));
        module.connectDeviceHotWifi("TE3-DC0E", "hotspot-pass", new PromiseImpl(null));
        WritableNativeMap network = new WritableNativeMap();
        network.putString("SSID", "Shop-WiFi");
        network.putInt("encrAlgr", 3);
        network.putString("password", "shop-pass");
        PromiseImpl promise = new PromiseImpl(null);
        module.setDeviceWifiConfig(network, promise);
        assertEquals(true, await(promise));
        assertEquals("\"Shop-WiFi\"", wifi.getConnectionInfo().getSSID());
        assertTrue(cloud.device(SN).getBoolean("online"));
        cloud.stop();
        // Now that the camera is on the shop network, a search from there finds it, still with
        // hasInited false.
        assertEquals(false, ((Map<?, ?>) search()).get("hasInited"));
    }

    @Test
    public void setDeviceWifiConfigWithoutMapResolvesFalse() {
        PromiseImpl promise = new PromiseImpl(null);
        // A null network map resolves false and is not rejected.
        module.setDeviceWifiConfig(null, promise);
        assertEquals(false, promise.value);
    }

    @Test
    public void clearWifiReturnsPhoneToEarlierNetwork() {
        module.connectDeviceHotWifi("TE3-DC0E", "hotspot-pass", new PromiseImpl(null));
        // Clearing the hotspot puts the phone back on the network it used before connecting.
        module.clearWifi("TE3-DC0E");
        assertEquals("\"Shop-WiFi\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void isConnectedDevHotOnlyOnTheRequestedHotspot() {
        // isConnectedDevHot is true only while the phone is on the hotspot last passed to
        // connectDeviceHotWifi. Moving to another camera hotspot makes it false.
        PhoneWifi.on("TE3-7F21");
        module.connectDeviceHotWifi("TE3-7F21", "", new PromiseImpl(null));
        assertTrue(module.isConnectedDevHot());
        PhoneWifi.on("TE3-DC0E");
        assertFalse(module.isConnectedDevHot());
    }

    @Test
    public void smartConfigWritesPairingSoundAndCameraJoins() throws Exception {
        module.startSmartConfig("Shop-WiFi", "shop-pass", "3C:EF:8C:00:00:01");
        // Pairing runs in the background, so this waits up to 40×50 ms = 2 s for the camera to
        // join.
        for (int i = 0; i < 40 && camera.network == null; i++) Thread.sleep(50);
        module.stopSmartConfig();
        assertEquals("Shop-WiFi", camera.network);
        // The module fixes its storage path once per class load; Robolectric gives each test another.
        String album = ReflectionHelpers.getStaticField(RNReactNativeAdddeviceModule.class, "ALBUM_PATH");
        // A standard WAV header is 44 bytes, so a longer file holds pairing sound data.
        assertTrue(new File(album, "cache/Audiopair.wav").length() > 44);
    }
}
