/*
 * Checks that AlivcAuthManager, with one listener subscribed to both an STS and a room token,
 * reports each credential once as close to expiry within the lead time and once as expired, in
 * that order, and then stops. Expiry times are written as UTC text. The default zone is moved off
 * UTC for the test and put back afterwards.
 */
package com.alivc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The expiry watch on an STS and a room token.
 */
public class AlivcAuthManagerTest {
    private TimeZone mZone;

    @Before
    public void setUp() {
        // Saved so that tearDown can restore the JVM-wide default zone for later tests.
        mZone = TimeZone.getDefault();
        // The expiry text is UTC; a zone away from UTC shows a missing correction.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void notifiesTheLeadTimeBeforeExpiryAndAtIt() throws Exception {
        // Both expire about 3 s ahead, later than the 2000 ms lead time, so a close-to-expiry
        // notice is due before expiry.
        AlivcSts sts = new AlivcSts("ak", "sk", "token", utcIn(3000));
        AlivcToken token = new AlivcToken();
        token.setExpireTime(utcIn(3000));
        final List<String> events = new CopyOnWriteArrayList<>();
        // Counts down once on each of the two expiry callbacks.
        final CountDownLatch expired = new CountDownLatch(2);
        AlivcTokenListener listener = new AlivcTokenListener() {
            @Override
            public void onStsTokenCloseExpire(AlivcSts s, long remainMs) {
                // Records whether the same object came back and whether the remaining time falls
                // in (0, 2000] ms.
                events.add("sts close " + (s == sts) + " " + (remainMs > 0 && remainMs <= 2000));
            }

            @Override
            public void onStsTokenExpired(AlivcSts s) {
                events.add("sts expired " + (s == sts));
                expired.countDown();
            }

            @Override
            public void onStsTokenCloseExpire(AlivcToken t, long remainMs) {
                events.add("token close " + (t == token) + " " + (remainMs > 0 && remainMs <= 2000));
            }

            @Override
            public void onStsTokenExpired(AlivcToken t) {
                events.add("token expired " + (t == token));
                expired.countDown();
            }
        };

        AlivcAuthManager.getInstance().subscribe(sts, 2000L, 1, listener);
        AlivcAuthManager.getInstance().subscribe(token, 2000L, 1, listener);

        assertTrue(expired.await(10, TimeUnit.SECONDS));
        // The watch ends at expiry: nothing more comes.
        Thread.sleep(1500);
        // Exactly four means one close event and one expired event per credential; any repeat
        // during the extra 1.5 s would make five or more.
        assertEquals(4, events.size());
        assertTrue(events.toString(), events.indexOf("sts close true true") >= 0);
        assertTrue(events.toString(), events.indexOf("token close true true") >= 0);
        assertTrue(events.indexOf("sts close true true") < events.indexOf("sts expired true"));
        assertTrue(events.indexOf("token close true true") < events.indexOf("token expired true"));
    }

    /** The time ms from now, as the STS service writes expiry times. */
    private static String utcIn(long ms) {
        // Milliseconds are dropped: now 10:00:00.700 plus 3000 ms is written as 10:00:03, so
        // expiry falls 2001 to 3000 ms ahead.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date(System.currentTimeMillis() + ms));
    }
}
