package com.aliyun.alivclive.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives one shared Handler for posting work to the main thread.
 */
public class HandleUtils {

    /**
     * Created once, at class load. It is bound to the main looper whichever thread first touches
     * the class.
     */
    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainThreadHandler() {
        return sMainThreadHandler;
    }
}
