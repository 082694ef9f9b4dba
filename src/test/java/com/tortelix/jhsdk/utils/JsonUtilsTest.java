/*
 * Checks JsonUtils.parseResponse on slot answers and ResponseParser.parse on click answers. Full
 * input fills every field, and missing fields fall back to defaults. Input of the wrong shape
 * gives null, either for the whole answer or for one of its lists.
 */
package com.tortelix.jhsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortelix.ad.model.AdWrapper;
import com.tortelix.ad.util.ResponseParser;
import com.tortelix.jhsdk.model.AdResponse;
import com.tortelix.jhsdk.model.AdSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slot answer (JsonUtils) and the click answer (ResponseParser). */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void fullSlotAnswer() {
        // weight arrives as the string "7" and becomes the int 7; size "320x50" splits at x into
        // width 320 and height 50.
        AdResponse response = JsonUtils.parseResponse("{\"request_id\":\"r1\",\"error_code\":0,\"message\":\"ok\","
                + "\"weight_data\":[{\"mark\":\"m\",\"union_app_id\":\"a\",\"union_slot_id\":\"s\",\"weight\":\"7\",\"size\":\"320x50\"},"
                + "{\"size\":\"320\"},{\"size\":\"axb\"}]}", "app", "adv");
        assertEquals(0, response.getErrorCode());
        assertEquals("ok", response.getMessage());
        AdSlot slot = response.getWeightData().get(0);
        assertEquals("a", slot.getUnionAppId());
        assertEquals("s", slot.getUnionSlotId());
        assertEquals(7, slot.getWeight());
        assertEquals(320, slot.getWidth());
        assertEquals(50, slot.getHeight());
        // A size without x, or with non-numbers, leaves width and height at 0 but keeps the slot
        // in the list.
        for (AdSlot malformed : response.getWeightData().subList(1, 3)) {
            assertEquals(0, malformed.getWidth());
            assertEquals(0, malformed.getHeight());
        }
    }

    @Test
    public void missingFieldsFallBackAndBrokenInputGivesNothing() {
        // A missing error_code gives -1, a missing message an empty string, and a missing
        // weight_data null.
        AdResponse response = JsonUtils.parseResponse("{}", "app", "adv");
        assertEquals(-1, response.getErrorCode());
        assertEquals("", response.getMessage());
        assertNull(response.getWeightData());
        // One non-object element, the 5, makes the whole weight_data list null, not just that
        // entry.
        assertNull(JsonUtils.parseResponse("{\"error_code\":0,\"weight_data\":[{\"size\":\"1x1\"}, 5]}", "app", "adv").getWeightData());
        // A top-level array or an empty input gives no response at all.
        assertNull(JsonUtils.parseResponse("[1, 2]", "app", "adv"));
        assertNull(JsonUtils.parseResponse("", "app", "adv"));
    }

    @Test
    public void clickAnswer() {
        AdWrapper wrapper = ResponseParser.parse("{\"ret\":0,\"data\":{\"clickid\":\"c1\",\"dstlink\":\"http://x/app.apk\"}}");
        assertEquals(0, wrapper.ret);
        assertEquals("c1", wrapper.data.clickId);
        assertEquals("http://x/app.apk", wrapper.data.dstLink);

        // A missing ret gives -1 and a missing clickid null. Without data the data field is null,
        // and non-JSON input gives null.
        AdWrapper empty = ResponseParser.parse("{\"data\":{}}");
        assertEquals(-1, empty.ret);
        assertNull(empty.data.clickId);
        assertNull(ResponseParser.parse("{\"ret\":0}").data);
        assertNull(ResponseParser.parse("<html>"));
    }
}
