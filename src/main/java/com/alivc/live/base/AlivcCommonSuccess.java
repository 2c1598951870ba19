/*
 * Base success result holding the request id; parse fills it from the RequestId key, and
 * subclasses override parse to read more fields.
 */
package com.alivc.live.base;

import org.json.JSONObject;

public class AlivcCommonSuccess {
    protected String mRequestId;

    public AlivcCommonSuccess() {

    }

    public AlivcCommonSuccess(String requestId) {
        this.mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void parse(JSONObject jsonObject) {
        this.mRequestId = jsonObject.optString("RequestId");
    }
}
