package com.privera.xiugao.utils;

/**
 * A plain "done" notification with no result.
 */
public interface Callback {
    /**
     * Takes no arguments, so success or failure must be told some other way.
     */
    void callback();
}
