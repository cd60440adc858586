/*
 * Checks HTTPUntil.getArray and the Respository signature helpers under Robolectric, with every
 * URL built from the app's base_service_url string. getArray takes a URL, a null body, a method
 * and an element class. The tests check three things: the runtime type of the returned array
 * follows that class, fields are filled from the response, and a refused request gives an empty
 * array that is not typed by the class. Screens.server runs once before any test.
 */
package com.valbeno.android.valbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.RSAUtil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.data.News;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The frame: HTTPUntil against the running stand-in, and JSONHelper's typed arrays and field filling. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Read from app resources on each call. Paths are appended with no leading slash, so the
     * resource value is expected to end in one.
     */
    private static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.base_service_url);
    }

    @BeforeClass
    public static void server() {
        Screens.server();
    }

    @Test
    public void getArrayGivesTypedFilledObjects() throws Exception {
        // The path segments after List are passed exactly as written; the request has no body
        // because the second argument is null.
        Object[] rows = HTTPUntil.getArray(base() + "api/News/List/MZDT/1/5", null, "GET", News.class);
        assertTrue(rows instanceof News[]);
        News first = ((News[]) rows)[0];
        // Only the length is compared, against a five-character sample, so any five-character
        // number passes.
        assertEquals("N1007".length(), first.getNumber().length());
        assertFalse(first.getTitle().isEmpty());
        assertTrue(first.getCreateDate() > 0);

        // With Map.class each row comes back as a Map keyed by the server's own field names, such
        // as "Name".
        Object[] maps = HTTPUntil.getArray(base() + "api/News/Category/List", null, "GET", Map.class);
        assertTrue(maps instanceof Map[]);
        assertEquals("民政动态", ((Map) maps[0]).get("Name").toString());
    }

    /** A signature with no hash covers the sorted values alone; a text's signature covers the text. */
    @Test
    public void signatures() {
        // With a null hash the values are sorted and joined by commas before hashing. So the
        // shuffled b, 2, a, 1 must sign exactly like "1,2,a,b", with digits sorting ahead of
        // letters.
        assertEquals(RSAUtil.shaEncrypt("1,2,a,b"), Respository.getSignature(new String[]{"b", "2", "a", "1"}, null));
        // The text is hashed with the hash string on both sides of it, in that order.
        assertEquals(RSAUtil.shaEncrypt("h" + "member7" + "h"), Respository.getStringSign("member7", "h"));
    }

    @Test
    public void refusalGivesAnUntypedArray() throws Exception {
        Object[] rows = HTTPUntil.getArray(base() + "api/News/List/NONE/1/5", null, "GET", News.class);
        // The refusal still returns an array, but a plain Object[], so casting it to News[] would
        // throw ClassCastException.
        assertFalse(rows instanceof News[]);
        assertEquals(0, rows.length);
    }
}
