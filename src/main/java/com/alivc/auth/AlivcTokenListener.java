package com.alivc.auth;

/**
 * Expiry notices from AlivcAuthManager, for whichever of an STS or a room token was subscribed.
 * The close-expire notices carry the milliseconds left.
 */
public interface AlivcTokenListener {
    /**
     * Both kinds of subject are called on AlivcAuthManager's single thread; the "Sts" names serve
     * room tokens as well.
     */
    void onStsTokenCloseExpire(AlivcSts sts, long remainMs);

    void onStsTokenExpired(AlivcSts sts);

    void onStsTokenCloseExpire(AlivcToken token, long remainMs);

    void onStsTokenExpired(AlivcToken token);
}
