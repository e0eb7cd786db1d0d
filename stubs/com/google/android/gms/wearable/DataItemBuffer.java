/*
 * Stand-in for Google Play services' DataItemBuffer.
 */
package com.google.android.gms.wearable;

import java.util.List;

public class DataItemBuffer extends DataBuffer<DataItem> {
    DataItemBuffer(List<DataItem> items) {
        super(items);
    }
}
