/*
 * Parses a response holding a request id and a PlayInfos object; each element of its PlayInfo
 * array becomes an AlivcPlayInfo through that class's API-style parse.
 */
package com.alivc.live.room.model;

import com.alivc.live.base.AlivcCommonSuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlivcPlayInfoList extends AlivcCommonSuccess {
    public List<AlivcPlayInfo> playInfos;

    @Override
    public void parse(JSONObject object) {
        mRequestId = object.optString("RequestId");
        JSONObject playInfos = object.optJSONObject("PlayInfos");

        // If either the PlayInfos object or its PlayInfo array is missing, playInfos is left as it
        // was, null on a fresh object.
        JSONArray playInfosArray = null;
        if (playInfos != null) {
            playInfosArray = playInfos.optJSONArray("PlayInfo");
        }

        if (playInfosArray != null) {
            this.playInfos = new ArrayList<>(playInfosArray.length());
            for (int i = 0; i < playInfosArray.length(); i++) {
                // A non-object element yields null, and AlivcPlayInfo.parse catches the resulting
                // error, so an empty info is still added for it.
                JSONObject playInfoObj = playInfosArray.optJSONObject(i);
                AlivcPlayInfo alivcPlayInfo = new AlivcPlayInfo();
                alivcPlayInfo.parse(playInfoObj);
                this.playInfos.add(alivcPlayInfo);
            }
        }

    }
}
