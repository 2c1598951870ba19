/*
 * Parses a full EnterRoom reply with AlivcRoomInfo.parse and checks the fields it maps: the token
 * and group, the push info, and the play infos, which end up keyed by their MicAppUid.
 */
package com.alivc.live.room.model;

import static org.junit.Assert.assertEquals;

import com.alivc.live.room.config.AlivcPlayUrlType;
import com.alivc.live.room.constants.AlivcResolutionMode;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The EnterRoom reply, with its push and play infos.
 */
public class AlivcRoomInfoTest {

    @Test
    public void parsesTheEnterRoomReply() throws Exception {
        AlivcRoomInfo info = new AlivcRoomInfo();
        // Keys are PascalCase, and PlayInfos and PlayUrls each wrap their list in an object under
        // PlayInfo and PlayUrl.
        info.parse(new JSONObject("{\"RequestId\":\"r1\",\"ClientId\":\"g1@@@dev7\",\"Token\":\"tk\","
                + "\"TokenExpireTime\":\"2030-01-01T00:00:00Z\",\"RoomControlStatus\":1,\"RoomStatus\":2,"
                + "\"AnchorAppUid\":\"anchor\",\"UserStatus\":0,\"GroupId\":\"g1\","
                + "\"PushInfo\":{\"Url\":\"rtmp://push/a\",\"ExpireTime\":\"2030-01-01T01:00:00Z\"},"
                + "\"PlayInfos\":{\"PlayInfo\":[{\"MicNumber\":1,\"MicStreamStatus\":1,\"MicAppUid\":\"anchor\","
                + "\"MicStreamName\":\"s1\",\"PlayUrls\":{\"PlayUrl\":[{\"Definition\":\"origin\",\"Urls\":"
                + "{\"ExpireTime\":\"2030-01-01T02:00:00Z\",\"HttpFlv\":\"http://cdn/a.flv\",\"Hls\":\"http://cdn/a.m3u8\"}}]}}]}}"));

        assertEquals("g1@@@dev7", info.clientId);
        // The Token key lands in tokenId.
        assertEquals("tk", info.tokenId);
        assertEquals("2030-01-01T00:00:00Z", info.tokenExpireTime);
        assertEquals(1, info.roomControlStatus);
        assertEquals("g1", info.groupId);
        assertEquals("rtmp://push/a", info.pushInfo.rtmp);
        assertEquals("2030-01-01T01:00:00Z", info.pushInfo.expireTime);
        // Play infos are stored by MicAppUid, so the anchor's entry is found under "anchor".
        AlivcPlayInfo anchor = info.playInfoMaps.get("anchor");
        assertEquals(1, anchor.micNumber);
        assertEquals("s1", anchor.micStreamName);
        assertEquals("origin", anchor.playUrls.get(0).definition);
        // Only an origin definition exists, and 540P lookups for both HTTP_FLV and HLS resolve to
        // its URLs and its expiry.
        assertEquals("http://cdn/a.flv", anchor.getSpecifiedUrl(AlivcResolutionMode.RESOLUTION_540P, AlivcPlayUrlType.HTTP_FLV));
        assertEquals("http://cdn/a.m3u8", anchor.getSpecifiedUrl(AlivcResolutionMode.RESOLUTION_540P, AlivcPlayUrlType.HLS));
        assertEquals("2030-01-01T02:00:00Z", anchor.getSpecifiedUrlExpireTime(AlivcResolutionMode.RESOLUTION_540P, AlivcPlayUrlType.HLS));
    }
}
