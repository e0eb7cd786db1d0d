/*
 * Stand-in for Google Play services' DataItem: a path (as a wear:// Uri) and its bytes.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    private byte[] data;

    DataItem(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    void setBytes(byte[] data) {
        this.data = data;
    }
}
