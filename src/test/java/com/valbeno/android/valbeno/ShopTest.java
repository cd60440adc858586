/*
 * Robolectric tests for the points shop opened from the home grid, the product, coupon and order
 * screens it leads to, and the daily sign-in on IntegralActivity. Shop tests log in the existing
 * "zhangsan" record of StandInServer.members, while sign-in tests add a fresh member record and
 * then expect the server's changes to appear in that same JSONObject. logIn sets both the saved
 * credentials and the User's points, because the shop and points screens show points held by the
 * application. Screens are started through Screens.start and stay open, except in
 * screensEndTheirThreads.
 */
package com.valbeno.android.valbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbeno.android.valbeno.data.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

/** Issue 11: the points shop (ShopActivity and the screens it opens) and the points screen with its daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @BeforeClass
    public static void server() {
        Screens.server();
    }

    /** 积分商城: the member's points, the products with their pictures, and the tabs switching the product grid and the exchange history. */
    @Test
    public void shopShowsProductsPointsAndTabs() throws Exception {
        ShopActivity shop = openShop();
        // The label must match the string form of the points logIn put on the User.
        assertEquals("" + user().getUserPoints(), text(shop, R.id.shop_usersource));
        GridView grid = shop.findViewById(R.id.gv_shop);
        // One grid item per product in the shop.json seed.
        assertEquals(StandInServer.seed("shop.json").getJSONArray("products").length(), grid.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) grid.getAdapter().getItem(0);
        assertEquals("老年手杖", first.get("shop_name"));
        assertEquals("200", first.get("shop_source"));
        // Each item map already holds its picture as a decoded Bitmap.
        assertTrue(first.get("shop_pic") instanceof Bitmap);

        shop.findViewById(R.id.line_exchange).performClick();
        assertEquals(View.GONE, shop.findViewById(R.id.line_shop).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.line_history).getVisibility());
        ListView history = shop.findViewById(R.id.exchange_history);
        // The exchange history shows 20 entries for this member.
        assertEquals(20, history.getAdapter().getCount());

        shop.findViewById(R.id.shop_all).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.line_shop).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.line_history).getVisibility());
    }

    /** A product opens ShopIntroduceActivity with its extras, which shows them and the product's page from the stand-in. */
    @Test
    public void productOpensItsPage() throws Exception {
        ShopActivity shop = openShop();
        GridView grid = shop.findViewById(R.id.gv_shop);
        // Position 1 is the second product.
        grid.performItemClick(null, 1, 1);
        Intent intent = Screens.next(shop);
        assertEquals(ShopIntroduceActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("P002", extras.getString("Number"));
        // The stock travels as a String extra.
        assertEquals("8", extras.getString("shop_sum"));

        ShopIntroduceActivity product = Screens.start(ShopIntroduceActivity.class, intent);
        assertEquals("电子血压计", text(product, R.id.shopName));
        assertEquals("所需积分：500", text(product, R.id.shopSource));
        assertEquals("数量：8", text(product, R.id.shopSum));
        String url = shadowOf((WebView) product.findViewById(R.id.shopURL)).getLastLoadedUrl();
        assertEquals(base() + "api/ShoppingMall/Product/Details/P002", url);
        // The URL is fetched directly to check the page really describes the product.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("电子血压计"));
        }
    }

    /** 优惠券 and 我的兑换 in the shop, and 我的订单 on the personal tab, open their screens; the orders screen lists the exchanges. */
    @Test
    public void couponAndConversionScreens() {
        ShopActivity shop = openShop();
        shop.findViewById(R.id.shop_coupon).performClick();
        Intent coupon = Screens.next(shop);
        assertEquals(ShopCouponActivity.class.getName(), coupon.getComponent().getClassName());
        // Started only to check that the coupon screen builds from this intent.
        Screens.start(ShopCouponActivity.class, coupon);
        shop.findViewById(R.id.shop_conversion).performClick();
        assertEquals(ShopConversionActivity.class.getName(), Screens.next(shop).getComponent().getClassName());

        PersonActivity person = personTab();
        person.findViewById(R.id.person_userorder).performClick();
        Intent orders = Screens.next(person);
        assertEquals(ShopConversionActivity.class.getName(), orders.getComponent().getClassName());
        ShopConversionActivity conversion = Screens.start(ShopConversionActivity.class, orders);
        // The orders screen lists the same 20 exchanges as the shop's history tab.
        assertEquals(20, ((ListView) conversion.findViewById(R.id.exchange_history)).getAdapter().getCount());
    }

    /** Personal tab → points: IntegralActivity shows the member's points; signing in adds 5 on the stand-in and lists today's entry. */
    @Test
    public void signInAddsPoints() throws Exception {
        JSONObject member = newMember(10, new JSONArray());
        IntegralActivity points = openPoints();
        // Points are shown as a double, so 10 reads "10.0".
        assertEquals("10.0", text(points, R.id.source));
        // A member with no sign-ins gets the empty-history toast.
        Screens.untilToast("暂无相关数据！");

        points.findViewById(R.id.sign).performClick();
        Screens.until("the sign-in", () -> "15.0".equals(text(points, R.id.source)));
        assertEquals(View.GONE, points.findViewById(R.id.sign).getVisibility());
        ListView list = points.findViewById(R.id.integral_list);
        // rows counts only the wrapped adapter, leaving the footer out.
        Screens.until("the history", () -> rows(list) == 1);
        assertEquals(1, list.getFooterViewsCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        // The entry's date is the local day in yyyy-MM-dd form.
        assertEquals(today(), row.get("integralDate"));
        assertEquals("5", row.get("integralNum"));
        // The server has written 10 + 5 into the member's record.
        assertEquals(15, member.getInt("UserPoints"));
        assertEquals(1, member.getJSONArray("Signs").length());
    }

    /** A member who signed in today: the stand-in refuses a second sign-in, and the screen hides the button once the history shows today. */
    @Test
    public void secondSignInOfTheDayRefused() throws Exception {
        // A sign-in dated today at 08:00, so the day is already used.
        JSONObject signed = new JSONObject().put("Date", today() + "T08:00:00").put("Tips", "每日签到").put("BonusType", "签到").put("Value", 5);
        JSONObject member = newMember(15, new JSONArray().put(signed));
        IntegralActivity points = openPoints();
        // A tap before the history has hidden the button reaches the stand-in, which refuses it.
        points.findViewById(R.id.sign).performClick();
        Screens.untilToast("今日已签到");
        Screens.until("the button hidden", () -> points.findViewById(R.id.sign).getVisibility() == View.GONE);
        // Neither the screen nor the record gained points from the refused tap.
        assertEquals("15.0", text(points, R.id.source));
        assertEquals(15, member.getInt("UserPoints"));
        assertEquals(1, member.getJSONArray("Signs").length());
    }

    /** Closing the shop, the orders screen and the points screen ends their banner timers and watcher threads. */
    @Test
    public void screensEndTheirThreads() throws Exception {
        // Logged in first because the shop and points screens read the member on creation.
        Screens.logIn("zhangsan", "123456");
        Set<Thread> before = Screens.threads();
        // The shop is built straight from an intent with exchangeFlg false, skipping the home
        // grid.
        Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("exchangeFlg", false)).setup().pause().stop().destroy();
        Robolectric.buildActivity(ShopConversionActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(IntegralActivity.class).setup().pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    // ---- helpers ----

    private static User user() {
        return (User) RuntimeEnvironment.getApplication();
    }

    private static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.base_service_url);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String today() {
        // Local date in the yyyy-MM-dd form that history rows and sign dates use.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Logged in as the member, with the points the member's Details reply leaves in the app (TabXMLActivity, PersonActivity). */
    private static void logIn(JSONObject member) throws Exception {
        Screens.logIn(member.getString("Username"), member.getString("Password"));
        // The points are set as a double, as the screens show them.
        user().setUserPoints(member.getDouble("UserPoints"));
    }

    /** zhangsan (only read here) opens 积分商城 from the home grid, and the products arrive. */
    private static ShopActivity openShop() {
        try {
            // The checked exceptions of logIn become a test failure.
            logIn(StandInServer.members.get("zhangsan"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MainActivity home = Screens.start(MainActivity.class, new Intent());
        ((GridView) home.findViewById(R.id.gv_fuction)).performItemClick(null, 3, 3);
        ShopActivity shop = Screens.start(ShopActivity.class, Screens.next(home));
        GridView grid = shop.findViewById(R.id.gv_shop);
        // The grid gets its adapter once the products have arrived.
        Screens.until("the products", () -> grid.getAdapter() != null);
        return shop;
    }

    /** A new member of the stand-in with these points and sign-ins, logged in. */
    private static JSONObject newMember(int points, JSONArray signs) throws Exception {
        // nanoTime gives every new member a distinct name.
        String name = "shop" + System.nanoTime();
        JSONObject member = new JSONObject().put("Number", name).put("Username", name).put("Password", "123456")
                .put("RealName", "积分测试").put("UserPoints", points).put("Signs", signs);
        StandInServer.members.put(name, member);
        logIn(member);
        return member;
    }

    /** The personal tab, as the tab host creates it (its own Details reload is another area's). */
    private static PersonActivity personTab() {
        // Only create runs, as when the tab host builds the tab; start and resume are never
        // called.
        return Robolectric.buildActivity(PersonActivity.class).create().get();
    }

    /** Personal tab → 积分 → IntegralActivity. */
    private static IntegralActivity openPoints() {
        PersonActivity person = personTab();
        person.findViewById(R.id.person_usersource).performClick();
        return Screens.start(IntegralActivity.class, Screens.next(person));
    }

    private static int rows(ListView list) {
        // -1 while no adapter is set; the list has a footer, so its adapter is a
        // HeaderViewListAdapter and the wrapped count excludes the footer.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
