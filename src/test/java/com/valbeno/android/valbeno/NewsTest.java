/*
 * Drives the news screens under Robolectric against StandInServer: the category tiles, a
 * category's paged article list, one article, and a category with no articles. Tiles and pages
 * load on other threads, so tests wait with until and untilToast and idle the main looper when
 * needed. Scrolling is simulated by calling the list's own scroll listener. Some tests edit the
 * server's category list by reflection and restore it, and others check that pulls and closed
 * screens leave no threads running.
 */
package com.valbeno.android.valbeno;

import static com.valbeno.android.valbeno.Screens.start;
import static com.valbeno.android.valbeno.Screens.until;
import static com.valbeno.android.valbeno.Screens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.valbeno.android.valbeno.adapter.NewsAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** News (issue 7): the categories' tiles, a category's pages, an article, and a category without articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @BeforeClass
    public static void server() {
        Screens.server();
    }

    @Test
    public void homeGridShowsTheCategoriesOnTheTiles() {
        MainActivity home = start(MainActivity.class, new Intent());
        GridView grid = home.findViewById(R.id.gv_fuction);
        // Position 0 of the home grid opens the news tiles.
        grid.performItemClick(null, 0, 0);
        NewsExhibitionActivity news = start(NewsExhibitionActivity.class, Screens.next(home));
        // Tiles start out as "加载中" and are filled once categories arrive, so the first tile's text
        // is polled.
        until("category tiles", () -> text(news, R.id.newsTypeShizheng).equals("时政要闻"));
        assertEquals("民政动态", text(news, R.id.newsTypeMinzheng));
        assertEquals("通知公告", text(news, R.id.newsTypeNum));
    }

    /** Two categories fill the first two tiles; the third keeps its text and a tap on it opens nothing. */
    @Test
    public void twoCategoriesFillTwoTiles() throws Exception {
        // Reflection on the server's static category list; the third entry is removed for this
        // test only.
        Field field = Class.forName("standin.NewsApi").getDeclaredField("categories");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> categories = (List<Object>) field.get(null);
        Object third = categories.remove(2);
        try {
            NewsExhibitionActivity news = start(NewsExhibitionActivity.class, new Intent());
            until("category tiles", () -> text(news, R.id.newsTypeNum).equals("通知公告"));
            assertEquals("民政动态", text(news, R.id.newsTypeMinzheng));
            // A tile without a category keeps its loading text, and a tap on it starts no screen.
            assertEquals("加载中", text(news, R.id.newsTypeShizheng));
            news.findViewById(R.id.news_type_shizheng).performClick();
            assertNull(Screens.next(news));
        } finally {
            // Put back at the same index so that later tests see all three categories in order.
            categories.add(2, third);
        }
    }

    @Test
    public void aCategoryShowsFivePerPageAndTheNextOnScrollingToTheEnd() {
        NewsActivity list = openCategory(R.id.news_type_minzheng);
        assertEquals("民政动态", text(list, R.id.newsName));
        ListView rows = list.findViewById(R.id.listView);
        until("first page", () -> rows.getAdapter() != null);
        // The first page holds five articles.
        assertEquals(5, rows.getAdapter().getCount());
        // Newest first: with pictures; without pictures but with an intro; with neither (title only).
        View pictured = rows.getAdapter().getView(0, null, rows);
        assertEquals("市民政局开展养老机构服务质量检查", ((TextView) pictured.findViewById(R.id.newsItemText)).getText().toString());
        assertEquals(View.VISIBLE, pictured.findViewById(R.id.Line_Image).getVisibility());
        assertEquals(View.GONE, pictured.findViewById(R.id.News_Intro).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) pictured.findViewById(R.id.News_Pic3)).getDrawable()).getBitmap());
        View plain = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.GONE, plain.findViewById(R.id.Line_Image).getVisibility());
        assertEquals("新增十个老年助餐点，方便老年人就近用餐。", ((TextView) plain.findViewById(R.id.newsItemIntro)).getText().toString());
        View bare = rows.getAdapter().getView(2, null, rows);
        assertEquals(View.GONE, bare.findViewById(R.id.Line_Image).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.News_Intro).getVisibility());

        // Selecting row 4 and idling the looper settles the first visible position, so it can be
        // compared after the next page loads.
        rows.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        int top = rows.getFirstVisiblePosition();
        scrollToEnd(rows);
        untilToast("加载成功！");
        assertEquals("the list keeps its place", top, rows.getFirstVisiblePosition());
        // Five from the first page plus two from the second.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("重阳节敬老活动安排",
                ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.newsItemText)).getText().toString());
        // Past the last page: nothing is added and the waiting dialog goes away.
        scrollToEnd(rows);
        // The last page brings nothing. The only sign is that the waiting dialog closes, so that
        // is what is polled.
        until("waiting dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(7, rows.getAdapter().getCount());
    }

    @Test
    public void aRowOpensItsArticle() {
        NewsActivity list = openCategory(R.id.news_type_shizheng);
        ListView rows = list.findViewById(R.id.listView);
        until("articles", () -> rows.getAdapter() != null);
        // Row 1 opens its article by number; the WebView then loads that number's details URL.
        rows.performItemClick(null, 1, 1);
        NewsContent article = start(NewsContent.class, Screens.next(list));
        assertEquals("全国老龄工作会议召开", text(article, R.id.newsContentTitle));
        WebView page = article.findViewById(R.id.newsURL);
        assertEquals(article.getString(R.string.base_service_url) + "api/News/Details/N3002",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aCategoryWithoutArticlesSaysSo() {
        NewsActivity list = openCategory(R.id.news_type_num);
        assertEquals("通知公告", text(list, R.id.newsName));
        untilToast("暂无相关数据！");
        // With no articles the list never gets an adapter; only the toast appears.
        assertNull(((ListView) list.findViewById(R.id.listView)).getAdapter());
    }

    /** Two quick pulls show the first page once. */
    @Test
    public void twoQuickPullsShowTheFirstPageOnce() throws Exception {
        NewsActivity list = openCategory(R.id.news_type_minzheng);
        ListView rows = list.findViewById(R.id.listView);
        until("first page", () -> rows.getAdapter() != null);
        // Snapshot taken before the two pulls. threadsEnded waits for the pull threads to finish
        // before the looper runs what they posted.
        Set<Thread> before = Screens.threads();
        Screens.pull(list.findViewById(R.id.refresh_srl));
        Screens.pull(list.findViewById(R.id.refresh_srl));
        Screens.threadsEnded(before);
        shadowOf(Looper.getMainLooper()).idle();
        // Still five rows after two pulls, so the second result replaced the list instead of
        // adding to it.
        assertEquals(5, rows.getCount());
    }

    /** A row reused for an article with one picture drops the second and third pictures of the article before. */
    @Test
    public void aReusedRowDropsPicturesTheArticleLacks() {
        // A 1x1 bitmap is enough for an ImageView to hold a drawable.
        Bitmap picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Map<String, Object> three = Map.of("newsItemText", "三图", "newsPic1", picture, "newsPic2", picture, "newsPic3", picture);
        Map<String, Object> one = Map.of("newsItemText", "一图", "newsPic1", picture);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Mutable list built from immutable maps; no server is involved in this test.
        NewsAdapter adapter = new NewsAdapter(screen, screen, new ArrayList<>(List.of(three, one)));
        // The three-picture row from position 0 is passed back as convertView for the one-picture
        // article at position 1.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertNull(((ImageView) row.findViewById(R.id.News_Pic2)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.News_Pic3)).getDrawable());
    }

    /** Closing the news screens ends their banner timers and watcher threads. */
    @Test
    public void theNewsScreensEndTheirThreads() throws Exception {
        Set<Thread> before = Screens.threads();
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<NewsExhibitionActivity> tiles = Robolectric.buildActivity(NewsExhibitionActivity.class, new Intent()).setup();
        until("category tiles", () -> !text(tiles.get(), R.id.newsTypeShizheng).equals("加载中"));
        tiles.get().findViewById(R.id.news_type_minzheng).performClick();
        ActivityController<NewsActivity> list = Robolectric.buildActivity(NewsActivity.class, Screens.next(tiles.get())).setup();
        until("first page", () -> ((ListView) list.get().findViewById(R.id.listView)).getAdapter() != null);
        // Closed in the reverse order of opening, the article list before the tiles.
        list.pause().stop().destroy();
        tiles.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    /** The news screen as the home grid opens it, then the article list that one of its tiles opens. */
    private static NewsActivity openCategory(int tile) {
        NewsExhibitionActivity news = start(NewsExhibitionActivity.class, new Intent());
        until("category tiles", () -> !text(news, R.id.newsTypeShizheng).equals("加载中"));
        news.findViewById(tile).performClick();
        return start(NewsActivity.class, Screens.next(news));
    }

    /** The user scrolls until the last row shows and lets go, as the list's scroll listener hears it. */
    private static void scrollToEnd(ListView rows) {
        // Robolectric's shadow exposes the listener the screen registered on the ListView.
        AbsListView.OnScrollListener listener = shadowOf(rows).getOnScrollListener();
        int total = rows.getAdapter().getCount();
        // First visible total-3 and three visible, so the last row shows. With 5 rows: first 2,
        // last 4.
        listener.onScroll(rows, total - 3, 3, total);
        listener.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
