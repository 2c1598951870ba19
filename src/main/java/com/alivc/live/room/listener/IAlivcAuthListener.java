/*
 * Callbacks for an STS token that has expired or is about to expire.
 */
package com.alivc.live.room.listener;

import com.alivc.auth.AlivcSts;

public interface IAlivcAuthListener {

    void onSTSTokenExpired(Object obj, AlivcSts alivcSts);

    void onStsTokenCloseExpire(Object obj, AlivcSts alivcSts);
}
