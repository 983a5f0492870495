/*
 * The run method is the single path through the app. It starts the cloud stub and the simulated
 * cameras, substitutes the stub's address into the calls file, applies the Wi-Fi settings, grants
 * every manifest permission, listens for bridge events and sets up MainActivity. Each entry of
 * "calls" is then either a view command, when it has "view", or a module method call, and after
 * each one any activities the app started are built and captured. Every line goes through print,
 * which both collects it for the caller and writes it to standard output. The views, current and
 * pngCount fields carry state from one call to the next.
 */
package com.calvolor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import com.calvolor.MainActivity;
import com.calvolor.PhoneWifi;
import com.company.NetSDK.SimulatedCamera;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.talberel.cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app under Robolectric and plays the JavaScript side's part. It launches
 * MainApplication and MainActivity, the cloud replacement (its address stands for $CLOUD in the
 * file) and the simulated cameras, puts the phone on the file's Wi-Fi, reads a JSON file of calls
 * (-Dcalls=FILE, default start/example-calls.json), makes each call as JavaScript would, prints every return value,
 * promise, callback and view event, and writes a PNG of each screen it opens to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final PrintStream out = System.out;
    private final File pngDir = new File("target/start");
    /**
     * One view per manager name; it is created on first use and reused by later commands to the
     * same manager.
     */
    private final Map<String, View> views = new HashMap<>();
    private ReactInstanceManager bridge;
    private Activity main;
    /**
     * main hosts every created view, while current is the most recently opened activity and serves
     * as the context for new views.
     */
    private Activity current;
    /**
     * Prefixes the PNG names in capture order, so 01-MainActivity.png sorts first.
     */
    private int pngCount;
    private CloudServer cloud;

    @Test
    public void run() throws Exception {
        // The file path comes from the calls system property and is resolved against the working
        // directory.
        run(System.getProperty("calls", "start/example-calls.json"));
    }

    @After
    public void stop() {
        if (cloud != null) cloud.stop();
    }

    /** Starts the app and makes the calls of the file; returns what the app printed. */
    public List<String> run(String callsFile) throws Exception {
        List<String> printed = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start(new File("stubs/cloud-data.json"));
        SimulatedCamera.load(new File("stubs/cameras.json"));
        String text = new String(Files.readAllBytes(new File(callsFile).toPath()), StandardCharsets.UTF_8);
        // The placeholder is replaced in the raw text before parsing, so $CLOUD may appear inside
        // any string value.
        JSONObject file = new JSONObject(text.replace("$CLOUD", cloud.getHost()));
        if (file.has("wifi")) phoneWifi(app, file.getJSONObject("wifi"));
        // The user allows what the manifest asks for, so permission requests are answered at once.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        bridge = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        // Each event the app sends to JavaScript is printed with its name and payload.
        bridge.addEventListener((tag, name, event) -> print(printed, "event " + name + " " + event));
        main = current = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(printed, "modules " + bridge.getNativeModules().keySet());
        print(printed, "views " + bridge.getViewManagers().keySet());
        png(printed, current.getWindow().getDecorView(), "MainActivity");
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.has("view")) command(printed, call);
            else invoke(printed, call);
            // Runs after every call, so a screen opened by a call is captured before the next call
            // is made.
            openStartedActivities(printed);
        }
        return printed;
    }

    /** Puts the phone's Wi-Fi on the network "on", with the scan results "scan" [{ssid, bssid, capabilities}]. */
    private void phoneWifi(Application app, JSONObject wifi) throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<android.net.wifi.ScanResult> scan = new ArrayList<>();
        JSONArray seen = wifi.getJSONArray("scan");
        for (int i = 0; i < seen.length(); i++) {
            JSONObject r = seen.getJSONObject(i);
            // A missing bssid ends in the entry's index, e.g. a0:00:00:00:00:01 for the second
            // entry; every result gets level -40 and frequency 2412.
            scan.add(ShadowScanResult.newInstance(r.getString("ssid"), r.optString("bssid", "a0:00:00:00:00:0" + i),
                    r.optString("capabilities", "[WPA2-PSK-CCMP][ESS]"), -40, 2412));
        }
        shadowOf(wm).setScanResults(scan);
        // Scan results are set before connecting, so code that scans while the connection comes up
        // sees them.
        PhoneWifi.on(wifi.getString("on"));
    }

    private void invoke(List<String> printed, JSONObject call) throws Exception {
        String name = call.getString("module") + "." + call.getString("method");
        NativeModule module = bridge.getNativeModules().get(call.getString("module"));
        Method method = find(module, call.getString("method"));
        JSONArray args = call.optJSONArray("args");
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        List<PromiseImpl> promises = new ArrayList<>();
        int j = 0;
        // Promise and Callback parameters are made here, and every other parameter takes the next
        // JSON arg in order. For (ReadableMap, Promise) with args [{...}], the map takes args[0]
        // and a printing promise fills the second slot. A method with plain parameters needs an
        // args array.
        for (int k = 0; k < types.length; k++) {
            if (types[k] == com.facebook.react.bridge.Promise.class) {
                PromiseImpl p = new PromiseImpl(s -> print(printed, "promise " + name + " " + s));
                promises.add(p);
                values[k] = p;
            } else if (types[k] == Callback.class) {
                int index = k;
                // Callbacks are labelled by parameter position, so a method with success and error
                // callbacks prints #0 or #1.
                values[k] = (Callback) a -> print(printed, "callback " + name + "#" + index + " " + Arguments.makeNativeArray(java.util.Arrays.asList(a)));
            } else {
                values[k] = convert(args.get(j++), types[k]);
            }
        }
        print(printed, "call " + name + " " + (args == null ? "[]" : args));
        try {
            Object result = method.invoke(module, values);
            if (method.getReturnType() != void.class) print(printed, "return " + name + " " + result);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Reflection wraps the method's exception; printing the cause shows what the module
            // actually threw, and the run continues.
            print(printed, "threw " + name + " " + e.getCause());
        }
        // Waits up to "wait" seconds, 10 by default, for the promises; any that stay unsettled are
        // printed as pending.
        settle(promises, call.optDouble("wait", 10));
        for (PromiseImpl p : promises) if (!p.settled) print(printed, "promise " + name + " pending");
    }

    private void command(List<String> printed, JSONObject call) throws Exception {
        String manager = call.getString("view");
        ViewManager vm = bridge.getViewManagers().get(manager);
        View view = views.get(manager);
        if (view == null) {
            // Tags count up from 1 in creation order, so the first view created gets tag 1.
            view = vm.createView(new ThemedReactContext(bridge.getCurrentReactContext(), current));
            view.setId(views.size() + 1);
            ((android.view.ViewGroup) main.findViewById(android.R.id.content)).addView(view);
            views.put(manager, view);
            print(printed, "view " + manager + " created as tag " + view.getId());
        }
        if (call.has("command")) {
            // An unknown command name is sent to the manager as -1.
            Integer id = (Integer) vm.getCommandsMap().get(call.getString("command"));
            print(printed, "command " + manager + "." + call.getString("command") + " " + call.optJSONArray("args"));
            vm.receiveCommand(view, id == null ? -1 : id, (ReadableArray) convert(call.optJSONArray("args"), ReadableArray.class));
        }
        // With an empty list, settle runs for the full 0.2 s, letting the view lay out before the
        // capture.
        settle(new ArrayList<>(), 0.2);
        png(printed, main.getWindow().getDecorView(), manager);
    }

    private void openStartedActivities(List<String> printed) throws Exception {
        Intent intent;
        // Drains every activity the app started since the last check, in start order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents have no class to build and are skipped.
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, intent).setup().get();
                settle(new ArrayList<>(), 0.5);
                print(printed, "opened " + type.getSimpleName() + " extras " + intent.getExtras());
                png(printed, current.getWindow().getDecorView(), type.getSimpleName());
            } catch (ClassNotFoundException e) {
                // A component outside the test classpath, such as a system screen, is printed
                // instead of built.
                print(printed, "started " + intent);
            }
        }
    }

    /** Runs the main looper until every promise is settled or the time is up. */
    private void settle(List<PromiseImpl> promises, double seconds) throws InterruptedException {
        // With an empty list, the loop never returns early, so it idles the looper about every 20
        // ms until the deadline.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (PromiseImpl p : promises) done &= p.settled;
            if (done && !promises.isEmpty()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private Method find(NativeModule module, String name) throws NoSuchMethodException {
        for (Method m : module.getClass().getMethods()) {
            // getConstants is accepted even though it has no @ReactMethod, so a calls file can
            // read the module's constants.
            if (m.getName().equals(name) && (m.isAnnotationPresent(ReactMethod.class) || m.getName().equals("getConstants"))) return m;
        }
        throw new NoSuchMethodException(module.getName() + "." + name);
    }

    private Object convert(Object json, Class<?> type) throws Exception {
        if (json == null || json == JSONObject.NULL) return null;
        // JSON numbers become int or double as the parameter needs, e.g. 3.7 becomes 3 for an int
        // parameter. Booleans pass through as they are, and strings take the text form.
        if (type == int.class) return ((Number) json).intValue();
        if (type == double.class) return ((Number) json).doubleValue();
        if (type == boolean.class) return json;
        if (type == String.class) return json.toString();
        Object plain = plain(json);
        // Objects and arrays are first turned into plain maps and lists, then into React native
        // maps and arrays.
        if (plain instanceof Map) return Arguments.makeNativeMap(cast(plain));
        return Arguments.makeNativeArray((List<?>) plain);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    /**
     * Recurses into nested objects and arrays, keeping key order, and turns JSON null into Java
     * null.
     */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, plain(((JSONObject) json).get(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private void png(List<String> printed, View view, String name) throws Exception {
        // A view that has not been laid out produces no file and no printed line, and the count
        // does not advance.
        if (view.getWidth() == 0) return;
        pngDir.mkdirs();
        // The third capture of a view named Camera, for example, is written as 03-Camera.png.
        File file = new File(pngDir, String.format("%02d-%s.png", ++pngCount, name));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print(printed, "png " + file.getPath());
    }

    private void print(List<String> printed, String line) {
        // Keeping the line for the caller as well as printing it is what lets AppStartTest assert
        // on the same output.
        printed.add(line);
        out.println(line);
    }
}
