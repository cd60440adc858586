/*
 * Stand-in for the app's own HTTP service (see StandInServer): the medical endpoints, i.e. hospitals, their
 * doctors (also through the hard-coded doctor hosts), the health-check centre's page and the health-check
 * records (SERVER.md rows 34-36, 41-43, §3 and §4). Seeded from stubs/server/seed/medical.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The stand-in's endpoints of one area (see StandInServer): medical services and health checks. */
class MedicalApi {
    static final List<JSONObject> agencies = new ArrayList<>();
    /** Places that have a page but are not listed as hospitals: the health-check centre. */
    static final List<JSONObject> centres = new ArrayList<>();
    static final List<JSONObject> doctors = new ArrayList<>();
    /** Health-check records; a person is matched on PatientName, Phone and IDCardNo (the query's Name, Phone, Card). */
    static final List<JSONObject> examinations = new ArrayList<>();

    static void register(StandInServer s) throws Exception {
        JSONObject seed = StandInServer.seed("medical.json");
        agencies.addAll(StandInServer.list(seed.getJSONArray("agencies")));
        centres.addAll(StandInServer.list(seed.getJSONArray("centres")));
        doctors.addAll(StandInServer.list(seed.getJSONArray("doctors")));
        examinations.addAll(StandInServer.list(seed.getJSONArray("examinations")));

        // The hospitals (MedicalAgencyActivity).
        s.route("GET", "api/Services/MedicalAgency/List/MedicalAgency/{user}", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : agencies) {
                rows.add(new JSONObject(a.toString()));
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // A hospital's or the health-check centre's page (HospitalActivity).
        s.route("GET", "api/Services/MedicalAgency/Details/{number}", r -> {
            JSONObject a = find(agencies, "Number", r.path.get("number"));
            if (a == null) {
                a = find(centres, "Number", r.path.get("number"));
            }
            if (a == null) {
                return StandInServer.page("机构介绍", "暂无该机构的信息。");
            }
            return StandInServer.page(a.getString("Name"), a.getString("Description") + "</p><p>地址：" + a.getString("Address")
                    + "</p><p>电话：" + a.getString("PhoneNO"));
        });

        // Row 34: a hospital's doctors of one department (0: all), six a page, IsAppointment for the member.
        s.route("GET", "api/Services/Doctor/List/{hospital}/{dept}/null/{user}", r -> {
            int dept = Integer.parseInt(r.path.get("dept"));
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject d : doctors) {
                if (d.getString("Hospital").equals(r.path.get("hospital")) && (dept == 0 || d.getInt("Department") == dept)) {
                    all.add(d);
                }
            }
            int index = number(r.query.get("pageIndex"), 1);
            int size = number(r.query.get("pageCount"), 6);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
                rows.add(doctor(all.get(i), r.path.get("user"), ""));
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // Row 35 (http://api.healthservice.example): all doctors.
        s.route("GET", "api/Services/Doctor/List", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : doctors) {
                rows.add(doctor(d, "guest", "/"));
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // Row 36 (http://api.clinic.example): the doctors of one department.
        s.route("GET", "api/Services/Doctor/List/{dept}", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : doctors) {
                if (String.valueOf(d.getInt("Department")).equals(r.path.get("dept"))) {
                    rows.add(doctor(d, "guest", "/"));
                }
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // A doctor's page, keyed by the doctor's name (MedicalIntroduceActivity).
        s.route("GET", "api/Services/Doctor/Details/{name}", r -> {
            JSONObject d = find(doctors, "Name", r.path.get("name"));
            if (d == null) {
                return StandInServer.page("医生介绍", "暂无该医生的介绍。");
            }
            JSONObject h = find(agencies, "Number", d.getString("Hospital"));
            return StandInServer.page(d.getString("Name") + " " + d.getString("DoctorTitle"),
                    (h == null ? "" : h.getString("Name") + " ") + d.getString("DepartmentName") + "</p><p>擅长：" + d.getString("GoodAt"));
        });

        // Row 41: the sync with the centre's records; they are kept here, so always up to date.
        s.route("GET", "api/Services/Examination/Update/{user}", r -> StandInServer.status(false, "已经是最新数据"));
        // Row 42: one person's records.
        s.route("GET", "api/Services/Examination/List/{user}", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : examinations) {
                if (e.getString("PatientName").equals(r.query.get("Name")) && e.getString("Phone").equals(r.query.get("Phone"))
                        && e.getString("IDCardNo").equalsIgnoreCase(String.valueOf(r.query.get("Card")))) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"PatientCode", "DailyNumberDate", "PatientName", "ExamSuite_Name", "Sex", "IDCardNo", "Phone"}) {
                        row.put(key, e.get(key));
                    }
                    rows.add(row);
                }
            }
            return StandInServer.ok(StandInServer.array(rows));
        });
        // Row 43: one record; an unknown code has no Datas object ("暂无体检结果").
        s.route("GET", "api/Services/Examination/Details/{code}", r -> {
            JSONObject e = find(examinations, "PatientCode", r.path.get("code"));
            if (e == null) {
                return StandInServer.ok(null);
            }
            JSONObject d = new JSONObject();
            for (String key : new String[]{"PatientName", "Sex", "DailyNumberDate", "Phone", "Conclusion", "ConclusionSummary", "Suggestion"}) {
                d.put(key, e.get(key));
            }
            return StandInServer.ok(d);
        });
    }

    /** A doctor as the lists send it; picture paths are joined to B, or with a leading "/" to the hard-coded hosts. */
    private static JSONObject doctor(JSONObject d, String user, String picturePrefix) throws Exception {
        return new JSONObject().put("Number", d.getString("Number")).put("Name", d.getString("Name"))
                .put("PictureURL", picturePrefix + "pic/doctor-" + d.getString("Number") + ".png")
                .put("DoctorTitle", d.getString("DoctorTitle")).put("DepartmentName", d.getString("DepartmentName"))
                .put("Gender", d.getString("Gender")).put("GoodAt", d.getString("GoodAt"))
                .put("IsAppointment", String.valueOf(StandInServer.booked("Doctor", user, d.getString("Number"))))
                .put("DoctorComments", new JSONArray());
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) throws Exception {
        for (JSONObject o : items) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
