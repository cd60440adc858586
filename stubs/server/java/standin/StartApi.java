/*
 * Stand-in for the app's own HTTP service, the calls of the start (see StandInServer): the device's access
 * token (get and refresh), the newest app version, a member's details and the location upload.
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The stand-in's endpoints of the start area: SERVER.md rows 1-6. */
public class StartApi {
    /** Each submitted fix, oldest first: UserName, Address, LBSInfo, X, Y, Status (0 or 20), Code, Time. */
    public static final List<JSONObject> locations = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The access token last issued to each device, by its Code (the device UUID). */
    public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());

    static void register(StandInServer s) throws Exception {
        final String newest = StandInServer.seed("start.json").getString("NewVersion");

        // Rows 1 and 2: a new token for the device; with Userinfo (a member's) Datas also carries Status.
        s.route("GET", "api/cgi/Authority/Token/Get/Android/{version}/{sign}", r -> {
            JSONObject datas = new JSONObject().put("AccessToken", issue(r.query.get("Code")));
            if (r.query.containsKey("Userinfo")) {
                datas.put("Status", "0");
            }
            return StandInServer.ok(datas);
        });
        // Row 3 (the hard-coded token host): a new token replaces the device's old one.
        s.route("GET", "api/cgi/Authority/Token/Refresh/{version}/{sign}",
                r -> StandInServer.ok(new JSONObject().put("AccessToken", issue(r.query.get("Code")))));
        // Row 4: the newest version of the app.
        s.route("GET", "api/System/Version/GetNewest/{version}/{client}",
                r -> StandInServer.ok(new JSONObject().put("NewVersion", newest)));
        // Row 5: a member's record as data/User spells it.
        s.route("GET", "api/Service/Member/Details/{name}", r -> {
            JSONObject member = StandInServer.members.get(r.path.get("name"));
            return member == null ? StandInServer.status("1", "会员不存在") : StandInServer.ok(StandInServer.user(member));
        });
        // Row 6: keeps each fix; Status 0 is the routine upload, 20 the emergency call.
        s.route("POST", "api/Services/AppLocational/Submit", r -> {
            locations.add(new JSONObject().put("UserName", r.param("UserName")).put("Address", r.param("Address"))
                    .put("LBSInfo", r.param("LBSInfo")).put("X", Double.parseDouble(r.param("X").trim()))
                    .put("Y", Double.parseDouble(r.param("Y").trim())).put("Status", Integer.parseInt(r.param("Status").trim()))
                    .put("Code", r.param("Code")).put("Time", System.currentTimeMillis() / 1000));
            return StandInServer.status(0, "");
        });
    }

    /** A new token, which replaces the device's old one (tokens are never checked: SERVER.md §1). */
    private static String issue(String code) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(code == null ? "" : code, token);
        return token;
    }
}
