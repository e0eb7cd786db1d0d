/*
 * Stand-in for Google Play services' DataEventBuffer.
 */
package com.google.android.gms.wearable;

import java.util.List;

public class DataEventBuffer extends DataBuffer<DataEvent> {
    DataEventBuffer(List<DataEvent> events) {
        super(events);
    }
}
