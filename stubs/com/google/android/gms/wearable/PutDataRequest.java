/*
 * Stand-in for Google Play services' PutDataRequest: the data item to store under a path.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest extends DataItem {

    private PutDataRequest(String path) {
        super(new Uri.Builder().scheme("wear").authority("local").path(path).build());
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        setBytes(data);
        return this;
    }
}
