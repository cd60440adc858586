package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The stand-in's endpoints of one area (see StandInServer): the points shop's products (list, detail pages;
 * pictures are the shared pic/ route) and a member's points, history and daily sign-in. Points live in the
 * member record: "UserPoints", and "Signs", the sign-ins as the points history lists them (oldest first).
 */
class ShopApi {
    /** Points one daily sign-in adds. */
    static final int SIGN_POINT = 5;

    private static List<JSONObject> products;

    static void register(StandInServer s) {
        try {
            products = StandInServer.list(StandInServer.seed("shop.json").getJSONArray("products"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // Row 48: every product, with the keys of data.Product.
        s.route("GET", "api/ShoppingMall/Product/List", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : products) {
                out.put(new JSONObject().put("Number", p.getString("Number")).put("ProductName", p.getString("ProductName"))
                        .put("Price", p.get("Price")).put("Quantity", p.get("Quantity")).put("PictureURL", p.getString("PictureURL")));
            }
            return StandInServer.ok(out);
        });

        // The product's page in ShopIntroduceActivity's WebView.
        s.route("GET", "api/ShoppingMall/Product/Details/{number}", r -> {
            JSONObject p = product(r.path.get("number"));
            if (p == null) {
                return StandInServer.page("商品不存在", "没有编号为 " + r.path.get("number") + " 的商品。");
            }
            return StandInServer.page(p.getString("ProductName"), "<img src=\"/" + p.getString("PictureURL") + "\"><br>"
                    + "所需积分：" + p.get("Price") + "<br>数量：" + p.get("Quantity") + "<br>" + p.optString("Description"));
        });

        // Row 49: the member's points history, oldest first.
        s.route("GET", "api/Service/Member/UserPoints/{user}", r -> {
            JSONObject m = StandInServer.members.get(r.path.get("user"));
            if (m == null) {
                return StandInServer.status("1", "用户不存在");
            }
            synchronized (m) {
                return StandInServer.ok(new JSONObject().put("UserPointList", new JSONArray(signs(m).toString())));
            }
        });

        // Row 50: once per member per calendar day; adds SIGN_POINT to UserPoints and one row to the history.
        s.route("POST", "api/Service/Member/SignPoint/{user}", r -> {
            JSONObject m = StandInServer.members.get(r.path.get("user"));
            if (m == null) {
                return StandInServer.status(false, "用户不存在");
            }
            Date now = new Date();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
            synchronized (m) {
                JSONArray signs = signs(m);
                for (int i = 0; i < signs.length(); i++) {
                    if (signs.getJSONObject(i).getString("Date").startsWith(today)) {
                        return StandInServer.status(false, "今日已签到");
                    }
                }
                signs.put(new JSONObject().put("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now))
                        .put("Tips", "每日签到").put("BonusType", "签到").put("Value", SIGN_POINT));
                double points = m.optDouble("UserPoints", 0) + SIGN_POINT;
                m.put("UserPoints", points == Math.rint(points) ? (Object) (long) points : (Object) points);
                return StandInServer.status(true, "签到成功").put("Point", SIGN_POINT);
            }
        });
    }

    private static JSONObject product(String number) throws Exception {
        for (JSONObject p : products) {
            if (p.getString("Number").equals(number)) {
                return p;
            }
        }
        return null;
    }

    /** The member's sign-in history, made on first use. */
    private static JSONArray signs(JSONObject member) throws Exception {
        JSONArray signs = member.optJSONArray("Signs");
        if (signs == null) {
            signs = new JSONArray();
            member.put("Signs", signs);
        }
        return signs;
    }
}
