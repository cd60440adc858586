/*
 * Stand-in for the app's news service (part of the server stand-in, see StandInServer): the news
 * categories, a category's articles page by page and each article's detail page, from the categories
 * and articles seeded in stubs/server/seed/news.json and kept in memory.
 */
package standin;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The stand-in's endpoints of one area (see StandInServer): news. */
class NewsApi {
    private static final List<JSONObject> categories = new ArrayList<>();
    /** Newest first, as the lists show them. */
    private static final List<JSONObject> articles = new ArrayList<>();

    static void register(StandInServer s) throws Exception {
        JSONObject seed = StandInServer.seed("news.json");
        categories.addAll(StandInServer.list(seed.getJSONArray("categories")));
        articles.addAll(StandInServer.list(seed.getJSONArray("articles")));
        articles.sort((a, b) -> Long.compare(b.optLong("CreateDate"), a.optLong("CreateDate")));

        // SERVER.md row 20: the categories, in order; the first three label the tiles.
        s.route("GET", "api/News/Category/List", r -> StandInServer.ok(StandInServer.array(copies(categories))));

        // Row 21: one page of a category (pages start at 1). A category without any article answers
        // Datas null; a page past the last one answers [].
        s.route("GET", "api/News/List/{code}/{page}/{size}", r -> {
            String code = r.path.get("code");
            if (category(code) == null) {
                return StandInServer.status("1", "没有该新闻类别");
            }
            List<JSONObject> all = inCategory(code);
            if (all.isEmpty()) {
                return StandInServer.ok(null);
            }
            int size = Integer.parseInt(r.path.get("size"));
            int from = Math.max(0, (Integer.parseInt(r.path.get("page")) - 1) * size);
            List<JSONObject> page = new ArrayList<>();
            for (int i = from; i < all.size() && i < from + size; i++) {
                JSONObject row = new JSONObject(all.get(i).toString());
                row.remove("Category");
                row.remove("Content");
                page.add(row);
            }
            return StandInServer.ok(StandInServer.array(page));
        });

        // The article's page, which NewsContent shows in its WebView.
        s.route("GET", "api/News/Details/{number}", r -> {
            JSONObject a = article(r.path.get("number"));
            if (a == null) {
                return null;
            }
            StringBuilder body = new StringBuilder();
            body.append("作者：").append(a.optString("Author")).append("　日期：")
                    .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.getLong("CreateDate") * 1000L)))
                    .append("</p><p>").append(a.optString("Content"));
            for (String key : new String[]{"PictureUrl", "Picture1Url", "Picture2Url"}) {
                if (!a.optString(key).isEmpty()) {
                    body.append("</p><p><img src=\"/").append(a.getString(key)).append("\">");
                }
            }
            return StandInServer.page(a.getString("Title"), body.toString());
        });
    }

    private static synchronized List<JSONObject> copies(List<JSONObject> items) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            out.add(new JSONObject(o.toString()));
        }
        return out;
    }

    private static synchronized JSONObject category(String number) {
        for (JSONObject c : categories) {
            if (c.optString("Number").equals(number)) {
                return c;
            }
        }
        return null;
    }

    private static synchronized List<JSONObject> inCategory(String number) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : articles) {
            if (a.optString("Category").equals(number)) {
                out.add(a);
            }
        }
        return out;
    }

    private static synchronized JSONObject article(String number) {
        for (JSONObject a : articles) {
            if (a.optString("Number").equals(number)) {
                return a;
            }
        }
        return null;
    }
}
