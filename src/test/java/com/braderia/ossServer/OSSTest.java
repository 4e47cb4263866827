/*
 * Tests the OSS store and its JSON-backed tree of Node objects, each holding named Trop values. A
 * store opened through the JavaUtil bridge starts as an empty JSON file, is filled by appending
 * nodes and trops, then saved and reopened. Other tests cover FileAble's failure results and
 * editing and searching a tree by dotted path. They also cover deep copies, JSON parsing with
 * typed scalar detection, and the typed getters of a single Trop.
 */
package com.braderia.ossServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.braderia.enums.TropType;
import com.braderia.music.JavaUtil;
import com.braderia.music.MainActivity;
import com.braderia.music.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OSSTest {

    @Test
    public void storeSavesAndReopens() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        JavaUtil java = (JavaUtil) shadowOf((WebView) activity.findViewById(R.id.webview))
                .getJavascriptInterface("JavaUtil");
        // requestOSS keeps a store's data in its name plus .json under the root dir, so this is
        // the file to inspect and remove.
        File file = new File("/", "oss_test_store.json");
        try {
            OSS oss = java.requestOSS("oss_test_store");
            // A new store is written out at once as an empty object.
            assertEquals("{}", FileAble.readText(file));
            Node song = oss.getCoreNode().appendNode("songs").appendNode("a");
            // appendTrop returns its node, so several trops chain; the values are given as
            // strings.
            song.appendTrop("plays", "3").appendTrop("liked", "true").appendTrop("title", "夜曲");
            // getNode walks a dotted path from the core node and returns the same instance.
            assertSame(song, oss.getNode("songs.a"));
            assertTrue(oss.saveNodeTree());

            // On save, numeric and boolean strings become JSON numbers and booleans while the
            // title stays text; reopening reads plays back as the string 3.
            JSONObject saved = new JSONObject(FileAble.readText(file)).getJSONObject("songs").getJSONObject("a");
            assertEquals(3, saved.get("plays"));
            assertEquals(true, saved.get("liked"));
            assertEquals("夜曲", saved.get("title"));
            assertEquals("3", java.requestOSS("oss_test_store").getNode("songs.a").getTropValue("plays"));
        } finally {
            // Deleted in finally so a failed assertion does not leave the file behind for the next
            // run.
            file.delete();
        }
    }

    @Test
    public void fileAbleRules() throws Exception {
        // writeText returns false when the parent dir is missing; readText on a missing file gives
        // an empty string.
        assertFalse(FileAble.writeText(new File("/oss_test_missing_dir/x.json"), "{}"));
        assertEquals("", FileAble.readText(new File("/oss_test_missing.json")));
    }

    @Test
    public void nodeTreeEdits() {
        Node root = new Node("ROOT_NODE");
        Node list = root.appendNode("list");
        // A second trop with the same name replaces the first, leaving one trop with value 2.
        list.appendTrop("n", "1").appendTrop("n", "2");
        assertEquals("2", list.getTropValue("n"));
        assertEquals(1, list.TropLength());
        assertTrue(list.deleteTrop("n"));
        assertFalse(list.deleteTrop("n"));
        // getTrop on a missing name returns a Trop whose Exted is false, not null; joinPath does
        // the same past a missing node.
        assertFalse(list.getTrop("n").Exted());

        list.appendNode("0").appendTrop("n", "1");
        list.appendNode("1").appendTrop("n", "2");
        root.appendNode("obj").appendTrop("x", "007");
        assertEquals("2", root.joinPath("list.1").getTropValue("n"));
        assertFalse(root.joinPath("list.2.n").Exted());
        // list's own n was deleted, so only its two children carry n, giving two trops and two
        // nodes.
        assertEquals(2, root.findTrops(t -> t.getTropName().equals("n")).size());
        assertEquals(2, root.findNodes(n -> n.containsTrop("n")).size());

        // The copy is independent: changing x and deleting list afterward leave it unchanged.
        Node copy = root.deepCopy(root);
        root.join("obj").appendTrop("x", "changed");
        root.deleteNode("list");
        assertEquals("007", copy.joinPath("obj").getTropValue("x"));
        assertTrue(copy.containsNode("list"));
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        Node root = new Node("ROOT_NODE");
        // JSON arrays become children named by index, which is how list.1 resolves.
        root.parseJSON(new JSONObject("{\"list\":[{\"n\":1},{\"n\":2}],\"gaps\":{\"0\":{},\"2\":{}},\"code\":\"123\"}"), root);
        JSONObject out = new JSONObject(root.toJSON());
        assertEquals(2, out.getJSONArray("list").getJSONObject(1).get("n"));
        // code was a JSON string, so it stays the string 123 on output and through deepCopy
        // instead of turning into a number.
        assertEquals("123", out.get("code"));
        assertEquals("123", new JSONObject(root.deepCopy(root).toJSON()).get("code"));
        // gaps has numeric keys 0 and 2 but comes back as an object, not an array.
        assertTrue(out.get("gaps") instanceof JSONObject);

        // parseValue picks the narrowest fit: 42 is an Integer, 4000000000 is past int so it is a
        // Long, and a 20-digit value past long stays a string.
        assertEquals(42, root.parseValue("42"));
        assertEquals(4000000000L, root.parseValue("4000000000"));
        // Text a number would not reproduce, like the leading zero of 007 or the trailing zero of
        // 1.50, stays a string; FALSE is read case-insensitively and null becomes JSONObject.NULL.
        assertEquals("007", root.parseValue("007"));
        assertEquals(1.5, root.parseValue("1.5"));
        assertEquals("1.50", root.parseValue("1.50"));
        assertEquals("99999999999999999999", root.parseValue("99999999999999999999"));
        assertEquals(false, root.parseValue("FALSE"));
        assertEquals(JSONObject.NULL, root.parseValue("null"));
    }

    @Test
    public void typedValues() {
        Trop trop = new Trop("k", "5");
        // A Trop built from a string has type STRING, so getAsInt gives 0; each typed getter gives
        // a zero value unless the type matches, as getAsLong on an INTEGER shows.
        assertEquals(0, trop.getAsInt());
        trop.setValue(5);
        assertEquals(TropType.INTEGER, trop.tropType);
        assertEquals(5, trop.getAsInt());
        assertEquals(0L, trop.getAsLong());
        trop.setValue(5L);
        assertEquals(5L, trop.getAsLong());
        trop.setValue(2.5);
        assertEquals(2.5, trop.getAsDouble(), 0);
        trop.setValue(true);
        assertTrue(trop.getAsBool());
        // getAsDouble on a boolean likewise gives 0.0.
        assertEquals(0.0, trop.getAsDouble(), 0);
        // A null value reads back as the text null.
        trop.setValue(null);
        assertEquals("null", trop.getAsString());
        // changeValue stores a string, so the type goes back to STRING even for digits, and
        // getAsInt is 0 again.
        assertTrue(trop.changeValue("7"));
        assertEquals(TropType.STRING, trop.tropType);
        assertEquals(0, trop.getAsInt());
        assertEquals("7", trop.getAsString());
    }
}
