/*
 * Feeds parseMsg one camelCase mic-list entry that has only an origin URL set, then checks the
 * uid, the mic number, a lookup by definition, and that a 540P HTTP-FLV lookup returns the origin
 * set's expiry.
 */
package com.alivc.live.room.model;

import static org.junit.Assert.assertEquals;

import com.alivc.live.room.config.AlivcPlayUrlType;
import com.alivc.live.room.constants.AlivcResolutionMode;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A play info in the camelCase shape of the yun_mic_list_change message.
 */
public class AlivcPlayInfoTest {

    @Test
    public void parsesAPlayInfoOfTheMicListMessage() throws Exception {
        AlivcPlayInfo info = new AlivcPlayInfo();
        // Here playUrls is a bare array under camelCase keys, unlike the nested PascalCase shape
        // that AlivcRoomInfo.parse reads.
        info.parseMsg(new JSONObject("{\"micNumber\":2,\"micStreamStatus\":1,\"micAppUid\":\"guest\","
                + "\"micStreamName\":\"s2\",\"playUrls\":[{\"definition\":\"origin\",\"urls\":"
                + "{\"expireTime\":\"2030-01-01T03:00:00Z\",\"httpFlv\":\"http://cdn/b.flv\",\"hls\":\"http://cdn/b.m3u8\"}}]}"));

        assertEquals("guest", info.appUid);
        assertEquals(2, info.micNumber);
        assertEquals("http://cdn/b.flv", info.getSpecifiedUrls("origin").urls.httpFlv);
        assertEquals("2030-01-01T03:00:00Z", info.getSpecifiedUrlExpireTime(AlivcResolutionMode.RESOLUTION_540P, AlivcPlayUrlType.HTTP_FLV));
    }
}
