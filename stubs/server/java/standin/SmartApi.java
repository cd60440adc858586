/*
 * Stand-in for the app's smart-wear service (part of StandInServer): the login-status check the smart-wear
 * screens make first, a catalogue of known devices, the devices bound to each member, and each device's
 * readings (blood pressure, heart rate) and positions, seeded from stubs/server/seed/smart.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's endpoints of one area (see StandInServer): SERVER.md rows 10 and 51-55. */
class SmartApi {
    /** Known devices by Number: Number, DeviceType, Description, PictureUrl. */
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Readings per device Number, by kind: "xueya", "xinlv", "guiji" (positions, oldest first). */
    private static final Map<String, Map<String, List<JSONObject>>> readings = new HashMap<>();
    /** The device Numbers bound to each member (username), in the order they were bound. */
    private static final Map<String, List<String>> bound = new HashMap<>();

    static void register(StandInServer s) throws Exception {
        JSONObject seed = StandInServer.seed("smart.json");
        for (JSONObject d : StandInServer.list(seed.getJSONArray("devices"))) {
            catalogue.put(d.getString("Number"), d);
        }
        for (String kind : new String[]{"xueya", "xinlv", "guiji"}) {
            Map<String, List<JSONObject>> byDevice = new HashMap<>();
            JSONObject perDevice = seed.getJSONObject(kind);
            for (String number : perDevice.keySet()) {
                byDevice.put(number, StandInServer.list(perDevice.getJSONArray(number)));
            }
            readings.put(kind, byDevice);
        }
        JSONObject seeded = seed.getJSONObject("bound");
        for (String member : seeded.keySet()) {
            List<String> numbers = new ArrayList<>();
            JSONArray a = seeded.getJSONArray(member);
            for (int i = 0; i < a.length(); i++) {
                numbers.add(a.getString(i));
            }
            bound.put(member, numbers);
        }

        // Row 10: whether the member is known here; Datas is an object, as the screens cast it.
        s.route("GET", "api/Service/Member/LoginStatus/{name}", r -> {
            String name = r.path.get("name");
            if (!StandInServer.members.containsKey(name)) {
                return StandInServer.status("1", "用户未登录");
            }
            return StandInServer.ok(new JSONObject().put("Username", name));
        });
        // Row 51: binds a known device to the member; again is no duplicate; unknown gets a non-zero Status.
        s.route("POST", "api/Services/SmartWear/Submit", SmartApi::bind);
        // Row 52: the member's bound devices.
        s.route("GET", "api/Services/SmartWear/{name}", r -> {
            List<JSONObject> devices = new ArrayList<>();
            synchronized (bound) {
                for (String number : bound.getOrDefault(r.path.get("name"), new ArrayList<>())) {
                    devices.add(new JSONObject(catalogue.get(number).toString()));
                }
            }
            return StandInServer.ok(StandInServer.array(devices));
        });
        // Rows 53-55 (base_xinlv_url, base_xueya_url, base_guiji_url): bare arrays for ?deviceid=.
        s.route("GET", "smart/xinlv", r -> readings("xinlv", r.query.get("deviceid"), null));
        s.route("GET", "smart/xueya", r -> readings("xueya", r.query.get("deviceid"), null));
        s.route("GET", "smart/guiji", r -> readings("guiji", r.query.get("deviceid"), r.query.get("number")));
    }

    private static JSONObject bind(StandInServer.Request r) throws Exception {
        String member = r.param("MemberName");
        String number = r.param("Number") == null ? "" : r.param("Number").trim();
        if (member == null || !StandInServer.members.containsKey(member)) {
            return StandInServer.status(2, "会员不存在");
        }
        if (!catalogue.containsKey(number)) {
            return StandInServer.status(1, "设备不存在");
        }
        synchronized (bound) {
            List<String> numbers = bound.computeIfAbsent(member, k -> new ArrayList<>());
            if (!numbers.contains(number)) {
                numbers.add(number);
            }
        }
        return StandInServer.status(0, "");
    }

    /** A copy of the device's readings of one kind, or [] for none; with last, only the last that many. */
    private static JSONArray readings(String kind, String device, String last) throws Exception {
        List<JSONObject> all = readings.get(kind).getOrDefault(device, new ArrayList<>());
        int from = 0;
        if (last != null) {
            from = Math.max(0, all.size() - Integer.parseInt(last.trim()));
        }
        return StandInServer.array(StandInServer.list(new JSONArray(all.subList(from, all.size()))));
    }
}
