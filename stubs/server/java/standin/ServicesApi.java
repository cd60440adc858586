/*
 * Stand-in endpoints of the services area (SERVER.md rows 22, 25, 26, 29, 30, 31 and the detail pages of §3):
 * pension centres, housekeeping services and their staff, labour categories and labourers, read from
 * seed/services.json. IsAppointment in the lists follows the bookings that the Create forms made
 * (StandInServer.booked), for the member named in the path; "guest" never has one.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ServicesApi {
    private static final JSONObject SEED = StandInServer.seed("services.json");

    private static final String[] CENTRE = {"Number", "Name", "Description", "ServiceScore", "ServicedCount", "PictureUrl"};
    private static final String[] CATEGORY = {"Number", "Name", "Description", "PictureUrl"};
    private static final String[] LABOURER = {"Number", "Name", "Gender", "WorkLife", "ServedCount", "Description", "Age",
            "Price", "PictureUrl"};

    static void register(StandInServer s) {
        // Lists (rows 22, 26, 30, 31).
        s.route("GET", "api/Services/PensionCenter/List/OldageSupport/{user}",
                r -> StandInServer.ok(rows("pensionCenters", CENTRE, "PensionCenter", r.path.get("user"), null)));
        s.route("GET", "api/Services/Housekeeping/List/Housekeeping/{user}",
                r -> StandInServer.ok(rows("housekeeping", CENTRE, "Housekeeping", r.path.get("user"), null)));
        // The app asks for ".../LabourMarket/0/": the trailing empty segment is dropped on both sides.
        s.route("GET", "api/LabourMarket/Category/List/LabourMarket/0",
                r -> StandInServer.ok(rows("labourCategories", CATEGORY, null, null, null)));
        s.route("GET", "api/Services/LabourMarket/List/LabourMarket/{user}",
                r -> StandInServer.ok(rows("labourers", LABOURER, "LabourMarket", r.path.get("user"), r.query.get("Category"))));

        // Staff of a centre or a service (rows 25, 29), reached through the hard-coded hosts; one page.
        s.route("GET", "api/Facilities/PensionCenter/Employee/{number}/{page}",
                r -> staff("pensionStaff", r.path.get("number"), r.path.get("page")));
        s.route("GET", "api/Services/Housekeeping/Employee/{number}/{page}",
                r -> staff("housekeepingStaff", r.path.get("number"), r.path.get("page")));

        // Detail pages (§3); an unknown number gets 404.
        s.route("GET", "api/Services/PensionCenter/Details/{number}", r -> {
            JSONObject c = find("pensionCenters", r.path.get("number"));
            return c == null ? null : StandInServer.page(c.getString("Name"), c.getString("Introduce")
                    + "<br>服务星级：" + c.getString("ServiceScore") + "　服务次数：" + c.getString("ServicedCount")
                    + "<br>地址：" + c.getString("Address") + "<br>电话：" + c.getString("PhoneNO")
                    + "<br>工作人员：" + SEED.getJSONObject("pensionStaff").optJSONArray(c.getString("Number")).length() + "人");
        });
        s.route("GET", "api/Services/Housekeeping/Details/{number}", r -> {
            JSONObject h = find("housekeeping", r.path.get("number"));
            return h == null ? null : StandInServer.page(h.getString("Name"), h.getString("Description")
                    + "<br>" + h.getString("DetailsDescription") + "<br>价格：" + h.get("Price") + "元起"
                    + "<br>地址：" + h.getString("Address") + "<br>电话：" + h.getString("PhoneNO"));
        });
        s.route("GET", "api/Services/LabourMarket/Details/{number}", r -> {
            JSONObject l = find("labourers", r.path.get("number"));
            return l == null ? null : StandInServer.page(l.getString("Name"), l.getString("Description")
                    + "<br>性别：" + l.getString("Gender") + "　年龄：" + l.get("Age") + "　工作年限：" + l.get("WorkLife")
                    + "<br>服务次数：" + l.get("ServedCount") + "　价格：" + l.get("Price") + "元");
        });
    }

    /**
     * The seeded items of one list with the keys the app reads; only those of the category when one is
     * asked for; with IsAppointment for the member when the list has a booking type.
     */
    private static JSONArray rows(String list, String[] keys, String type, String user, String category) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : StandInServer.list(SEED.getJSONArray(list))) {
            if (category != null && !category.equals(item.optString("Category"))) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String key : keys) {
                row.put(key, item.get(key));
            }
            if (type != null) {
                boolean booked = !"guest".equals(user) && StandInServer.booked(type, user, item.getString("Number"));
                row.put("IsAppointment", String.valueOf(booked));
            }
            out.add(row);
        }
        return StandInServer.array(out);
    }

    private static JSONObject staff(String list, String number, String page) throws Exception {
        JSONArray staff = SEED.getJSONObject(list).optJSONArray(number);
        if (staff == null) {
            return StandInServer.status("1", "没有该机构");
        }
        return StandInServer.ok("1".equals(page) ? StandInServer.array(StandInServer.list(staff)) : new JSONArray());
    }

    private static JSONObject find(String list, String number) throws Exception {
        for (JSONObject item : StandInServer.list(SEED.getJSONArray(list))) {
            if (item.getString("Number").equals(number)) {
                return item;
            }
        }
        return null;
    }
}
