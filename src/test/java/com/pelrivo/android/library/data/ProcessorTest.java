/*
 * Hands JSON text as UTF-8 bytes to ConfigProcessor.parse for an item named "config" and checks
 * the DataResult it builds. That covers the status, the envelope attributes, and the typed
 * ConfigDataObject records. A complete envelope yields NEW, an "uptodate" answer yields UPTODATE,
 * and anything incomplete or malformed yields a null status.
 */
package com.pelrivo.android.library.data;

import static org.junit.Assert.*;

import com.pelrivo.android.library.data.processor.impl.ConfigProcessor;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataResult;

@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {

    DataResult<ConfigDataObject> parse(String json) {
        return new ConfigProcessor().parse(new TestItem("config", "http://localhost/"), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void envelopeGivesNewResultWithHeaderAndTypedRecords() {
        // Envelope fields become attributes. A missing subtyp reads as an empty string, and del is
        // kept as its raw JSON array text. In a record, "i" becomes the id, "s" the "sort" value,
        // "k1" the key and "k2" the value, and the unknown field "zz" is not kept.
        DataResult<ConfigDataObject> r = parse("{\"typ\":\"config\",\"ver\":\"7\",\"minver\":\"3\",\"eof\":1,\"del\":[\"x\"],"
                + "\"data\":[{\"i\":\"c1\",\"s\":\"2\",\"v\":\"7\",\"k1\":\"phone\",\"k2\":\"030 123\",\"zz\":\"dropped\"}]}");
        assertEquals(DataResult.Status.NEW, r.getStatus());
        assertEquals("7", r.getAttribute("ver"));
        assertEquals("3", r.getAttribute("minver"));
        assertEquals("", r.getAttribute("subtyp"));
        assertEquals("[\"x\"]", r.getAttribute("del"));
        assertTrue(r.getAttributes().containsKey("eof"));
        ConfigDataObject c = r.getItems().get(0);
        assertEquals("phone", c.getKey());
        assertEquals("030 123", c.getValue());
        assertEquals("c1", c.getId());
        assertEquals("config", c.getType());
        assertEquals("2", c.getValue("sort"));
        assertNull(c.getValue("zz"));
    }

    @Test
    public void uptodateAndIncompleteEnvelopes() {
        assertEquals(DataResult.Status.UPTODATE, parse("{\"uptodate\":1}").getStatus());
        // Each of these lacks one required envelope field (eof, typ, ver or minver in turn), and
        // any one missing gives no status.
        assertNull(parse("{\"typ\":\"config\",\"ver\":\"1\",\"minver\":\"1\",\"data\":[]}").getStatus());
        assertNull(parse("{\"ver\":\"1\",\"minver\":\"1\",\"eof\":1}").getStatus());
        assertNull(parse("{\"typ\":\"config\",\"minver\":\"1\",\"eof\":1}").getStatus());
        assertNull(parse("{\"typ\":\"config\",\"ver\":\"1\",\"eof\":1}").getStatus());
        // a broken record leaves nothing of the answer to apply
        DataResult<ConfigDataObject> broken = parse("{\"typ\":\"config\",\"ver\":\"2\",\"minver\":\"2\",\"eof\":1,\"data\":[{\"i\":\"c1\"},7]}");
        assertNull(broken.getStatus());
        assertFalse(broken.getAttributes().containsKey("eof"));
    }
}
