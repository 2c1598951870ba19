/*
 * A callback for logging failures, each delivered as an AlivcLogError.
 */
package com.alivc.log;

public interface AlivcLogErrorListener {
    void onError(AlivcLogError error);
}
