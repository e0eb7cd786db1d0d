/*
 * Stand-in for Google Play services' PendingResult: the in-process Data Layer stand-in has its
 * result at once, so await hands it back.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
