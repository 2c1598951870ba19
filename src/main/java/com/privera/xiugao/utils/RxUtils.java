package com.privera.xiugao.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rx helpers for the ICService calls.
 */
public class RxUtils {

    /**
     * Runs the work on the io scheduler and delivers on the main thread. Answers pass through
     * as they are: a non-zero code is for the subscriber to read, not an error.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn sets where the request runs. observeOn moves results and errors to
                // the main thread, so subscribers can touch views.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
