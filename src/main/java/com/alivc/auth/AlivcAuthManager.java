package com.alivc.auth;

import com.alivc.net.AlivcNetManager;
import com.alivc.net.AlivcPublicParams;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Watches the expiry of STS credentials and room tokens. Each subscription compares its UTC
 * expiry with the server-corrected clock every few seconds; it tells the listener once when the
 * time left falls to the lead time, and once more when it has run out, which ends the watch.
 * Listeners are called on the manager's own thread.
 */
public class AlivcAuthManager {
    /**
     * Created on the first getInstance call and never replaced, so every subscription in the
     * process shares one executor and one map.
     */
    private static AlivcAuthManager sInstance;

    /**
     * A single thread runs every check and every listener call, so a slow listener holds up the
     * checks of all other watches.
     */
    private ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(1);
    /**
     * Keyed by the subscribed object itself, so unSubscribe needs that same instance.
     */
    private Map<Object, ScheduledFuture<?>> mWatches = new HashMap<>();

    /**
     * Synchronized so that two first callers on different threads get the same instance.
     */
    public static synchronized AlivcAuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlivcAuthManager();
        }
        return sInstance;
    }

    /**
     * @param leadTimeMs           how long before the expiry the close-expire notice comes
     * @param checkIntervalSeconds how often the expiry is checked
     */
    public void subscribe(final AlivcSts sts, long leadTimeMs, int checkIntervalSeconds, final AlivcTokenListener listener) {
        // A null subject is ignored: nothing is watched and the listener is never called.
        if (sts == null) {
            return;
        }
        watch(sts, sts.getStsExpireTime(), leadTimeMs, checkIntervalSeconds, new ExpiryNotice() {
            @Override
            public void closeExpire(long remainMs) {
                listener.onStsTokenCloseExpire(sts, remainMs);
            }

            @Override
            public void expired() {
                // The flag is cleared before the listener runs, so the listener already sees the
                // STS as invalid.
                sts.setAuthValid(false);
                listener.onStsTokenExpired(sts);
            }
        });
    }

    public void subscribe(final AlivcToken token, long leadTimeMs, int checkIntervalSeconds, final AlivcTokenListener listener) {
        if (token == null) {
            return;
        }
        // A room token has no valid flag; only the listener learns that it expired.
        watch(token, token.getExpireTime(), leadTimeMs, checkIntervalSeconds, new ExpiryNotice() {
            @Override
            public void closeExpire(long remainMs) {
                listener.onStsTokenCloseExpire(token, remainMs);
            }

            @Override
            public void expired() {
                listener.onStsTokenExpired(token);
            }
        });
    }

    public void unSubscribe(AlivcSts sts) {
        cancel(sts);
    }

    public void unSubscribe(AlivcToken token) {
        cancel(token);
    }

    /**
     * Parses the "yyyy-MM-dd'T'HH:mm:ss'Z'" form; null when it does not parse. Compare the result
     * with getUTCTimestampWithNtpDiff, which counts on the same clock.
     */
    public static Date getDateFromUTCString(String utcString) {
        // Guarded here so that a null expiry means "not watched" instead of reaching the parser.
        if (utcString == null) {
            return null;
        }
        return AlivcPublicParams.getDateFromUTCString(utcString);
    }

    /**
     * The current UTC time on the server's clock, as the signed requests' Timestamp uses it.
     */
    public static long getUTCTimestampWithNtpDiff() {
        return AlivcPublicParams.getUTCTimestamp() - AlivcNetManager.getServerDiffTime();
    }

    /**
     * A new watch replaces an earlier one on the same object. An expiry that does not parse is not
     * watched.
     */
    private synchronized void watch(final Object subject, String expireTime, final long leadTimeMs,
                                    int checkIntervalSeconds, final ExpiryNotice notice) {
        // The old watch is cancelled before the new expiry is parsed, so resubscribing with an
        // unparseable expiry still stops the earlier watch.
        cancel(subject);
        final Date expireDate = getDateFromUTCString(expireTime);
        if (expireDate == null) {
            return;
        }
        // Each watch gets its own Runnable, so mCloseNotified belongs to one watch. Only the
        // single executor thread reads or writes it.
        Runnable check = new Runnable() {
            private boolean mCloseNotified = false;

            @Override
            public void run() {
                // For example, an expiry at 12:00:00 checked at 11:59:10 server time gives
                // remainMs = 50000.
                long remainMs = expireDate.getTime() - getUTCTimestampWithNtpDiff();
                if (remainMs <= 0) {
                    // The watch is cancelled before the listener runs, so a listener that
                    // resubscribes the same object from expired() keeps its new watch.
                    cancel(subject);
                    notice.expired();
                } else if (remainMs <= leadTimeMs && !mCloseNotified) {
                    mCloseNotified = true;
                    notice.closeExpire(remainMs);
                }
            }
        };
        // The first check runs immediately. checkIntervalSeconds must be above 0, because
        // scheduleAtFixedRate throws IllegalArgumentException otherwise. A listener that throws
        // stops all later checks of this watch, and its entry stays in the map.
        mWatches.put(subject, mExecutorService.scheduleAtFixedRate(check, 0, checkIntervalSeconds, TimeUnit.SECONDS));
    }

    /**
     * Also called from a check on the executor thread; the shared lock keeps it from overlapping
     * with watch().
     */
    private synchronized void cancel(Object subject) {
        ScheduledFuture<?> watch = mWatches.remove(subject);
        if (watch != null) {
            // With false, a check that is already running is not interrupted and may still notify
            // once.
            watch.cancel(false);
        }
    }

    private interface ExpiryNotice {
        void closeExpire(long remainMs);

        void expired();
    }
}
