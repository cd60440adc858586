/*
 * Stand-in for the app's member service (the real one can't be had here): log in, register, name check,
 * password change, profile info and edit, log out, and each member's family members (SERVER.md rows 7-9,
 * 11-19, §4). Members live in StandInServer.members; family members in this class, seeded from
 * stubs/server/seed/member.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The stand-in's endpoints of one area (see StandInServer): the member's account and family. */
class MemberApi {
    /** Family members by their Number; each holds its owner's username under "Owner". */
    static final Map<String, JSONObject> family = new LinkedHashMap<>();
    /** The token each logged-in member was given (nothing checks it; logout drops it). */
    static final Map<String, String> tokens = new HashMap<>();
    private static int nextMember = 1;
    private static int nextFamily = 1;

    static {
        try {
            for (JSONObject f : StandInServer.list(StandInServer.seed("member.json").getJSONArray("family"))) {
                family.put(f.getString("Number"), f);
            }
            nextFamily = family.size() + 1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StandInServer s) {
        // Row 7: a member whose password matches gets its fields and a token; anything else ERR.
        s.route("POST", "api/Service/Member/Submit/Login", r -> {
            JSONObject m = StandInServer.members.get(r.param("Username"));
            if (m == null || !m.optString("Password").equals(password(r.param("Password")))) {
                return StandInServer.status("1", "用户名或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(m.getString("Username"), token);
            return StandInServer.ok(StandInServer.user(m).put("AccessToken", token));
        });
        // Row 8: whether the name is taken.
        s.route("GET", "api/Service/Member/ExistUsername/{name}/0",
                r -> StandInServer.ok(StandInServer.members.containsKey(r.path.get("name"))));
        // Row 9: a new member; a taken name is refused.
        s.route("POST", "api/Service/Member/Register", MemberApi::register);
        // Row 11: the old password must match; the new one then replaces it.
        s.route("POST", "api/Service/Member/Password/Change/{user}", r -> {
            JSONObject m = StandInServer.members.get(r.path.get("user"));
            if (m == null || !m.optString("Password").equals(password(r.param("Password")))) {
                return StandInServer.status(false, "原密码错误");
            }
            m.put("Password", password(r.param("NewPassWord")));
            return StandInServer.status(true, "修改成功");
        });
        // Row 12: the member's profile.
        s.route("GET", "api/Service/Member/Info/{user}", r -> {
            JSONObject m = StandInServer.members.get(r.path.get("user"));
            return m == null ? StandInServer.status("1", "用户不存在") : StandInServer.ok(StandInServer.user(m));
        });
        // Row 13: the profile's edit.
        s.route("POST", "api/Service/Member/Edit/{user}", r -> {
            JSONObject m = StandInServer.members.get(r.path.get("user"));
            if (m == null) {
                return StandInServer.status(false, "用户不存在");
            }
            String birthday = birthday(r.param("BirthdayLong"));
            m.put("RealName", r.param("RealName")).put("MobileNo", r.param("MobileNo"))
                    .put("IDCardNumber", r.param("IDCardNumber")).put("IDCardType", r.param("IDCardType"))
                    .put("Email", r.param("Email")).put("Birthday", birthday).put("Age", age(birthday));
            return StandInServer.status(true, "修改成功");
        });
        // Row 14: the logout, reached through the hard-coded host and the proxy setting.
        s.route("GET", "api/Service/Member/Submit/Logout/{user}/{sign}", r -> {
            tokens.remove(r.path.get("user"));
            return StandInServer.ok(null);
        });

        // Row 15: the owner's family members.
        s.route("GET", "api/Services/Farmily/List/{user}", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : family.values()) {
                if (f.getString("Owner").equals(r.path.get("user"))) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"Number", "RealName", "Age", "NickName", "MobileNo", "IDCardNumber"}) {
                        row.put(key, f.get(key));
                    }
                    rows.add(row);
                }
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // Row 16: one family member.
        s.route("GET", "api/Services/Farmily/Details/{number}", r -> {
            JSONObject f = family.get(r.path.get("number"));
            if (f == null) {
                return StandInServer.status("1", "亲属不存在");
            }
            JSONObject d = new JSONObject(f.toString());
            d.remove("Owner");
            return StandInServer.ok(d);
        });
        // Row 17: a new family member of the path's owner (the body's Number is the owner's name).
        s.route("POST", "api/Services/Farmily/Create/{user}", r -> {
            String owner = r.path.get("user");
            if (phoneTaken(owner, r.param("MobileNo"), null)) {
                return StandInServer.status(false, "录入的手机号已存在，请更换！");
            }
            String number;
            do {
                number = String.format("F%04d", nextFamily++);
            } while (family.containsKey(number));
            family.put(number, fill(new JSONObject().put("Number", number).put("Owner", owner), r));
            return StandInServer.status(true, "添加成功");
        });
        // Row 18: a family member changed.
        s.route("POST", "api/Services/Farmily/Update/{number}", r -> {
            JSONObject f = family.get(r.path.get("number"));
            if (f == null) {
                return StandInServer.status(false, "亲属不存在");
            }
            if (phoneTaken(f.getString("Owner"), r.param("MobileNo"), f.getString("Number"))) {
                return StandInServer.status(false, "录入的手机号已存在，请更换！");
            }
            fill(f, r);
            return StandInServer.status(true, "修改成功");
        });
        // Row 19: a family member removed.
        s.route("POST", "api/Services/Farmily/Delete/{number}", r -> family.remove(r.path.get("number")) == null
                ? StandInServer.status(false, "亲属不存在") : StandInServer.status(true, "删除成功"));
    }

    private static synchronized JSONObject register(StandInServer.Request r) throws Exception {
        String name = r.param("Username");
        if (name == null || name.isEmpty() || StandInServer.members.containsKey(name)) {
            return StandInServer.status(false, "用户名已存在");
        }
        String number;
        do {
            number = String.format("M%04d", 1000 + nextMember++);
        } while (numberTaken(number));
        boolean woman = "30".equals(r.param("Gender"));
        JSONObject m = new JSONObject().put("Number", number).put("Username", name).put("Password", password(r.param("Password")))
                .put("RealName", "").put("Gender", woman ? "女士" : "男士").put("GenderName", woman ? "女" : "男").put("Age", 0)
                .put("PictureUrl", "").put("MobileNo", r.param("MobileNO")).put("PhoneNo", "").put("Address", "")
                .put("IDCardType", "").put("IDCardNumber", "").put("UserPoints", 0).put("NickName", "")
                .put("Signs", new JSONArray());
        StandInServer.members.put(name, m);
        return StandInServer.status(true, "注册成功");
    }

    private static boolean numberTaken(String number) {
        for (JSONObject m : StandInServer.members.values()) {
            if (number.equals(m.optString("Number"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean phoneTaken(String owner, String phone, String except) throws Exception {
        for (JSONObject f : family.values()) {
            if (f.getString("Owner").equals(owner) && f.optString("MobileNo").equals(phone)
                    && !f.getString("Number").equals(except)) {
                return true;
            }
        }
        return false;
    }

    /** The fields of a family member that Create and Update send. */
    private static JSONObject fill(JSONObject f, StandInServer.Request r) throws Exception {
        int age;
        try {
            age = Integer.parseInt(r.param("Age").trim());
        } catch (Exception e) {
            age = 0;
        }
        int gender;
        try {
            gender = Integer.parseInt(r.param("GenderType").trim());
        } catch (Exception e) {
            gender = 20;
        }
        return f.put("NickName", r.param("NickName")).put("RealName", r.param("RealName")).put("Age", age)
                .put("GenderType", gender).put("Birthday", birthday(r.param("BirthdayLong")))
                .put("MobileNo", r.param("MobileNo")).put("IDCardType", r.param("IDCardType"))
                .put("IDCardNumber", r.param("IDCardNumber"));
    }

    /** A Base64.DEFAULT password as the app sends it (ends in a line break), decoded. */
    static String password(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(base64.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Epoch seconds of local midnight as "yyyy-MM-ddT00:00:00", in the device's time zone. */
    static String birthday(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds.trim()) * 1000)) + "T00:00:00";
    }

    private static int age(String birthday) {
        return Math.max(0, Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears());
    }
}
