// Stand-in for the store cloud and the open platform (no server of theirs is part of this project): an HTTP server on 127.0.0.1 that answers every
// request class the app sends from an in-memory store seeded by a JSON file (stubs/cloud-data.json): devices, their store bindings, names,
// channels, local and cloud records. Bind, unbind and rename change the store; record queries filter by time and page by queryRange; bitmaps
// are computed from the records; PTZ moves are recorded per device.
package com.talberel.cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer {
    public static final int NOT_FOUND = 3002, NOT_BOUND = 3003, NO_UPGRADE = 3005, WRONG_REG_CODE = 3018, BOUND_ELSEWHERE = 3019,
            SAME_NET_ONLY = 3030, REG_CODE_LOCKED = 3031, PASSWORD_LOCKED = 3032, WRONG_PASSWORD = 3036;
    /** Wrong registration codes or device passwords a device takes before it refuses that way of binding. */
    static final int MAX_TRIES = 10;

    private static volatile CloudServer sCurrent;
    private final HttpServer server;
    private final JSONObject devices = new JSONObject();
    private final Map<String, String> last = new ConcurrentHashMap<>();

    /** Starts on a free port of 127.0.0.1, seeded from the data file: {"devices": [...]}. */
    public static CloudServer start(File data) throws Exception {
        CloudServer s = new CloudServer(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
        sCurrent = s;
        return s;
    }

    /** The server started last, or null. */
    public static CloudServer current() {
        return sCurrent;
    }

    private CloudServer(JSONObject data) throws Exception {
        JSONArray list = data.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            devices.put(list.getJSONObject(i).getString("deviceId"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** "127.0.0.1:port", the form the app's host settings take. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (sCurrent == this) sCurrent = null;
    }

    /** What a camera tells the platform when it connects or drops: its state and admin password (null keeps the known one). */
    public synchronized void report(String deviceId, boolean online, String password) {
        JSONObject d = devices.optJSONObject(deviceId);
        if (d == null) return;
        put(d, "online", online);
        if (password != null) put(d, "password", password);
    }

    /** A copy of the stored device, for looking at. */
    public synchronized JSONObject device(String deviceId) throws Exception {
        return new JSONObject(devices.getJSONObject(deviceId).toString());
    }

    /** A value of the last request: "path", the store cloud's headers "accessToken" and "userId", the open platform's "safeCode", or a parameter. */
    public String last(String key) {
        return last.get(key);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject out = new JSONObject();
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject p = req.getJSONObject("params");
            last.clear();
            last.put("path", path);
            for (String h : new String[]{"accessToken", "userId"}) {
                if (ex.getRequestHeaders().getFirst(h) != null) last.put(h, ex.getRequestHeaders().getFirst(h));
            }
            JSONObject system = req.optJSONObject("system");
            if (system != null) last.put("safeCode", system.optString("safeCode"));
            for (Iterator<String> k = p.keys(); k.hasNext(); ) {
                String key = k.next();
                last.put(key, p.getString(key));
            }
            JSONObject result = new JSONObject().put("code", "0").put("msg", "");
            try {
                result.put("data", answer(name, p, String.valueOf(ex.getRequestHeaders().getFirst("userId"))));
            } catch (Refused r) {
                result.put("code", String.valueOf(r.code)).put("msg", r.getMessage());
            }
            out.put("id", name).put("result", result);
        } catch (UnsupportedOperationException e) {
            status = 404;
        } catch (Exception e) {
            status = 400;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            if (status == 200) os.write(body);
        }
    }

    private synchronized JSONObject answer(String name, JSONObject p, String userId) throws Exception {
        JSONObject d = devices.optJSONObject(p.optString("deviceId"));
        if (d == null) throw new Refused(NOT_FOUND, "device " + p.optString("deviceId") + " does not exist");
        boolean bound = !d.optString("storeId").isEmpty(), mine = bound && userId.equals(d.optString("userId"));
        JSONObject data = new JSONObject();
        switch (name) {
            case "DeviceOnline":
                return data.put("onLine", d.optBoolean("online"));
            case "CheckDeviceBindOrNot":
                if (bound && !mine) throw new Refused(BOUND_ELSEWHERE, "bound to another account");
                return data.put("isBind", bound).put("isMine", mine);
            case "BindDeviceLocal":
                bind(d, p, bound && !mine);
                d.put("storeId", p.optString("storeId")).put("userId", userId);
                return data;
            case "UnBindDevice":
                if (!mine) throw new Refused(NOT_BOUND, "not bound to this account");
                d.remove("storeId");
                d.remove("userId");
                return data;
            case "GetDeviceInfo":
                return info(d, false);
            case "BindDeviceInfo":
                if (!mine) throw new Refused(NOT_BOUND, "not bound to this account");
                return info(d, true);
            case "ModifyDeviceName":
                if (!mine) throw new Refused(NOT_BOUND, "not bound to this account");
                (p.optString("channelId").isEmpty() ? d : channel(d, p)).put(p.optString("channelId").isEmpty() ? "name" : "channelName", p.getString("name"));
                return data;
            case "UnBindDeviceInfoLocal":
                return data.put("ability", d.optString("ability")).put("wifiConfigMode", d.optString("wifiConfigMode"));
            case "UpgradeProcessDevice":
                if (!d.optBoolean("canBeUpgrade") || !d.optBoolean("online")) throw new Refused(NO_UPGRADE, "no upgrade for this device now");
                d.put("canBeUpgrade", false).put("upgrading", true);
                return data;
            case "ControlMovePTZ":
            case "ControlPTZ":
                channel(d, p);
                JSONObject move = new JSONObject(p.toString());
                move.remove("token");
                move.remove("deviceId");
                if (!d.has("ptz")) d.put("ptz", new JSONArray());
                d.getJSONArray("ptz").put(move);
                return data;
            case "QueryLocalRecords":
                return data.put("records", records(d, p, "localRecords", "channelID"));
            case "QueryCloudRecords":
                return data.put("records", records(d, p, "cloudRecords", "channelId"));
            case "QueryLocalRecordBitmap":
                return data.put("bitmap", bitmap(d, p, "localRecords", "channelID"));
            case "QueryCloudRecordBitmap":
                return data.put("bitmap", bitmap(d, p, "cloudRecords", "channelId"));
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    /** Refuses a bind the way the add-device screens expect; wrong codes and passwords count towards a lock. */
    private void bind(JSONObject d, JSONObject p, boolean elsewhere) throws Exception {
        if (elsewhere) throw new Refused(BOUND_ELSEWHERE, "bound to another account");
        String ability = "," + d.optString("ability") + ",";
        String pwd = p.optString("devPassword");
        if (d.optBoolean("lanOnly") && pwd.isEmpty()) throw new Refused(SAME_NET_ONLY, "add this device from its own network");
        if (ability.contains(",RegCode,")) {
            if (d.optInt("regCodeFails") >= MAX_TRIES) throw new Refused(REG_CODE_LOCKED, "too many wrong registration codes");
            if (!d.optString("regCode").equals(p.optString("code"))) {
                d.put("regCodeFails", d.optInt("regCodeFails") + 1);
                throw new Refused(WRONG_REG_CODE, "wrong registration code");
            }
        }
        if (ability.contains(",Auth,")) {
            if (d.optInt("passwordFails") >= MAX_TRIES) throw new Refused(PASSWORD_LOCKED, "too many wrong device passwords");
            if (!d.optString("password").equals(pwd)) {
                d.put("passwordFails", d.optInt("passwordFails") + 1);
                throw new Refused(WRONG_PASSWORD, "wrong device password");
            }
        }
        d.remove("regCodeFails");
        d.remove("passwordFails");
    }

    private JSONObject info(JSONObject d, boolean bound) throws Exception {
        JSONObject info = new JSONObject();
        for (String k : new String[]{"deviceId", "name", "ability", "brand", "canBeUpgrade", "deviceCatalog", "deviceModel"}) {
            if (d.has(k)) info.put(k, d.get(k));
        }
        info.put("status", d.optBoolean("upgrading") ? 2 : d.optBoolean("online") ? 1 : 0);
        JSONArray channels = new JSONArray(d.optJSONArray("channels") == null ? "[]" : d.getJSONArray("channels").toString());
        for (int i = 0; bound && i < channels.length(); i++) {
            channels.getJSONObject(i).put("channelOnline", d.optBoolean("online")).put("shareStatus", false);
        }
        return info.put("channels", channels);
    }

    private JSONObject channel(JSONObject d, JSONObject p) throws Exception {
        JSONArray channels = d.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            if (String.valueOf(channels.getJSONObject(i).getInt("channelId")).equals(p.optString("channelId"))) return channels.getJSONObject(i);
        }
        throw new Refused(NOT_FOUND, "channel " + p.optString("channelId") + " does not exist");
    }

    /** The channel's records overlapping [beginTime, endTime], by begin time, then the 1-based inclusive page "from-to" of queryRange. */
    private JSONArray records(JSONObject d, JSONObject p, String kind, String channelKey) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : channelRecords(d, p, kind, channelKey)) {
            if (r.getString("beginTime").compareTo(p.getString("endTime")) <= 0 && r.getString("endTime").compareTo(p.getString("beginTime")) >= 0) {
                found.add(r);
            }
        }
        found.sort((a, b) -> a.optString("beginTime").compareTo(b.optString("beginTime")));
        String range = p.optString("queryRange", "1-" + found.size());
        int dash = range.lastIndexOf('-');
        JSONArray page = new JSONArray();
        for (int i = Math.max(Integer.parseInt(range.substring(0, dash)), 1) - 1; i < Math.min(Integer.parseInt(range.substring(dash + 1)), found.size()); i++) {
            page.put(new JSONObject(found.get(i).toString()).put("deviceId", d.getString("deviceId")));
        }
        return page;
    }

    /** One character per day of the month, '1' on each day a record of the channel covers. */
    private String bitmap(JSONObject d, JSONObject p, String kind, String channelKey) throws Exception {
        LocalDate first = LocalDate.of(p.getInt("year"), p.getInt("month"), 1);
        char[] days = new char[first.lengthOfMonth()];
        Arrays.fill(days, '0');
        for (JSONObject r : channelRecords(d, p, kind, channelKey)) {
            LocalDate from = LocalDate.parse(r.getString("beginTime").substring(0, 10));
            LocalDate to = LocalDate.parse(r.getString("endTime").substring(0, 10));
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                if (day.getYear() == first.getYear() && day.getMonth() == first.getMonth()) days[day.getDayOfMonth() - 1] = '1';
            }
        }
        return new String(days);
    }

    private List<JSONObject> channelRecords(JSONObject d, JSONObject p, String kind, String channelKey) throws Exception {
        channel(d, p);
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = d.optJSONArray(kind);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optString(channelKey).equals(p.optString("channelId"))) list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The platform's answer with an error code. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
