package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's endpoints of one area (see StandInServer): bookings of the five types (Create, the lists,
 * one booking's details, change, cancel) on StandInServer.bookings, and the ratings of booked objects.
 */
public class AppointmentApi {
    /** Ratings as AppointmentStar sends them (SERVER.md row 47), oldest first. */
    public static final List<JSONObject> comments = new ArrayList<>();

    /** The one status under which a booking may still be changed (AppointmentInfoActivity reads it too). */
    static final String SUBMITTED = "已经提交";

    static void register(StandInServer s) {
        // The five booking forms: Doctor, Examination, Housekeeping, LabourMarket, PensionCenter.
        s.route("POST", "api/Appointment/{type}/Create/{user}",
                r -> StandInServer.book(r.path.get("type"), r.path.get("user"), r, ""));

        // The member's bookings of one type (rows 24, 28, 33, 38, 40; the app spells it "Appiontment").
        s.route("GET", "api/Appiontment/{type}/List/{user}", r -> {
            List<JSONObject> rows = new ArrayList<>();
            synchronized (StandInServer.class) {
                for (JSONObject b : StandInServer.bookings) {
                    if (b.optString("Type").equals(r.path.get("type")) && b.optString("Owner").equals(r.path.get("user"))) {
                        rows.add(new JSONObject().put("Number", b.getString("Number"))
                                .put("AppointmentDateTime", b.getLong("AppointmentDateTime"))
                                .put("Name", b.optString("Name")).put("ApppintmentObjectName", b.optString("ApppintmentObjectName"))
                                .put("ApppintmentObjectNumber", b.optString("ApppintmentObjectNumber"))
                                .put("Status", b.optString("Status")).put("PictureUrl", b.optString("PictureUrl")));
                    }
                }
            }
            return StandInServer.ok(StandInServer.array(rows));
        });

        // One booking (row 44), the phone under "MobileNO".
        s.route("GET", "api/Appiontment/{type}/Details/{user}", r -> {
            synchronized (StandInServer.class) {
                JSONObject b = find(r.path.get("type"), r.path.get("user"), r.query.get("Number"));
                if (b == null) {
                    return StandInServer.status("1", "订单编号不存在");
                }
                return StandInServer.ok(new JSONObject().put("ApppintmentObjectName", b.optString("ApppintmentObjectName"))
                        .put("Name", b.optString("Name")).put("MobileNO", b.optString("MobileNo"))
                        .put("Message", b.optString("Message")).put("AppointmentDateTime", b.getLong("AppointmentDateTime")));
            }
        });

        // Change (row 45): only while the booking is still as submitted; Status 0 when kept, 1 when refused.
        s.route("POST", "api/Appointment/{type}/Edit/{user}", r -> {
            synchronized (StandInServer.class) {
                JSONObject b = find(r.path.get("type"), r.path.get("user"), r.form.get("Number"));
                if (b == null) {
                    return StandInServer.status(1, "订单编号不存在");
                }
                if (!SUBMITTED.equals(b.optString("Status"))) {
                    return StandInServer.status(1, "订单正在处理中，当前不可操作");
                }
                b.put("Message", r.param("Message")).put("Name", r.param("Name")).put("MobileNo", r.param("MobileNo"))
                        .put("PhoneNo", r.param("PhoneNo"))
                        .put("AppointmentDateTime", Long.parseLong(r.param("AppointmentDateTime").trim()));
                return StandInServer.status(0, "");
            }
        });

        // Cancel (row 46): the booking goes, and with it the object's IsAppointment for this member.
        s.route("POST", "api/Appointment/{type}/Delete/{user}", r -> {
            synchronized (StandInServer.class) {
                JSONObject b = find(r.path.get("type"), r.path.get("user"), r.form.get("Number"));
                if (b == null) {
                    return StandInServer.status(false, "订单编号不存在");
                }
                StandInServer.bookings.remove(b);
                return StandInServer.status(true, "");
            }
        });

        // A rating of a booked object (row 47): stars ×2 as CommentValue, and the member's comment.
        s.route("POST", "api/Comment/{type}/Create/{user}/{object}", r -> {
            JSONObject c = new JSONObject().put("Type", r.path.get("type")).put("Owner", r.path.get("user"))
                    .put("CommentObjectNumber", r.param("CommentObjectNumber"))
                    .put("CommentObjectName", r.param("CommentObjectName"))
                    .put("CommentValue", r.param("CommentValue")).put("CommentContent", r.param("CommentContent"))
                    .put("UserNubmer", r.param("UserNubmer")).put("Time", System.currentTimeMillis() / 1000);
            synchronized (comments) {
                comments.add(c);
            }
            return StandInServer.status(true, "");
        });
    }

    /** The owner's booking of this type with this Number, or null. */
    private static JSONObject find(String type, String owner, String number) {
        for (JSONObject b : StandInServer.bookings) {
            if (b.optString("Type").equals(type) && b.optString("Owner").equals(owner) && b.optString("Number").equals(number)) {
                return b;
            }
        }
        return null;
    }
}
