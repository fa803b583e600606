/*
 * Checks JsonUtils' typed getters against values of the wrong type, null values and missing keys.
 * Each getter is expected to return its default, or zero for getFloat, rather than throw.
 * getStringMap is expected to read the s_json field either as a nested object or as JSON text.
 */
package sg.bigo.ads.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working org.json; the plain Android unit-test jar only has stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void getBooleanReadsBooleansNumbersAndText() throws Exception {
        JSONObject j = json("{\"b\":true,\"n\":0.5,\"one\":\"1\",\"yes\":\"yes\",\"nul\":null}");
        assertTrue(JsonUtils.getBoolean(j, "b", false));
        // Booleans are read as-is, and "1" gives true, but 0.5 and "yes" give false even against a
        // true default.
        assertFalse(JsonUtils.getBoolean(j, "n", true));
        assertTrue(JsonUtils.getBoolean(j, "one", false));
        assertFalse(JsonUtils.getBoolean(j, "yes", true));
        assertTrue(JsonUtils.getBoolean(j, "missing", true));
        // A missing key and a null object both fall back to the default.
        assertTrue(JsonUtils.getBoolean(null, "b", true));
    }

    @Test
    public void getFloatFallsBackToZero() throws Exception {
        JSONObject j = json("{\"f\":1.5,\"s\":\"2.5\",\"bad\":\"abc\",\"nul\":null}");
        // A delta of 0 demands exact floats. Both 1.5 and "2.5" are exactly representable.
        assertEquals(1.5f, JsonUtils.getFloat("f", j), 0f);
        assertEquals(2.5f, JsonUtils.getFloat("s", j), 0f);
        assertEquals(0f, JsonUtils.getFloat("bad", j), 0f);
        assertEquals(0f, JsonUtils.getFloat("nul", j), 0f);
        assertEquals(0f, JsonUtils.getFloat("missing", j), 0f);
    }

    @Test
    public void getIntTruncatesNumbersAndDefaultsOnText() throws Exception {
        JSONObject j = json("{\"i\":2.9,\"s\":\"7\",\"frac\":\"2.9\",\"nul\":null}");
        // The number 2.9 truncates to 2, but the text "2.9" is not an integer and falls back to
        // -1.
        assertEquals(2, JsonUtils.getInt(-1, "i", j));
        assertEquals(7, JsonUtils.getInt(-1, "s", j));
        assertEquals(-1, JsonUtils.getInt(-1, "frac", j));
        assertEquals(-1, JsonUtils.getInt(-1, "nul", j));
        assertEquals(-1, JsonUtils.getInt(-1, "missing", j));
    }

    @Test
    public void getStringMapsNullToDefaultAndValuesToText() throws Exception {
        JSONObject j = json("{\"s\":\"x\",\"n\":3,\"nul\":null}");
        assertEquals("x", JsonUtils.getString(j, "s", "d"));
        // A number is returned as its text, while JSON null counts as missing.
        assertEquals("3", JsonUtils.getString(j, "n", "d"));
        assertEquals("d", JsonUtils.getString(j, "nul", "d"));
        assertEquals("d", JsonUtils.getString(j, "missing", "d"));
    }

    @Test
    public void getStringMapReadsAnObjectOrAJsonString() throws Exception {
        HashMap<String, String> fromObject = JsonUtils.getStringMap(json("{\"s_json\":{\"a\":\"1\",\"b\":5,\"e\":\"\"}}"));
        // Three keys give a size of 2: the empty value under "e" is expected to be dropped, and
        // the number 5 becomes "5".
        assertEquals(2, fromObject.size());
        assertEquals("1", fromObject.get("a"));
        assertEquals("5", fromObject.get("b"));

        // The same map can also come as a string holding escaped JSON.
        HashMap<String, String> fromString = JsonUtils.getStringMap(json("{\"s_json\":\"{\\\"k\\\":\\\"v\\\"}\"}"));
        assertEquals("v", fromString.get("k"));

        // Text that is not JSON and a null field both give an empty map rather than an error.
        assertTrue(JsonUtils.getStringMap(json("{\"s_json\":\"not json\"}")).isEmpty());
        assertTrue(JsonUtils.getStringMap(json("{\"s_json\":null}")).isEmpty());
    }
}
