/*
 * Stand-in for Google Play services' Data Layer. On a device, Play services syncs data items
 * between the phone and a paired watch; here both sides of this app share one process, so this is
 * one store of data items by path. Storing or deleting an item delivers a DataEvent on the main
 * thread to every listener added, and to every live WearableListenerService.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private final Map<Uri, DataItem> items = new LinkedHashMap<>();
    private final List<DataListener> listeners = new ArrayList<>();

    public synchronized void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    public synchronized void putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.put(request.getUri(), request);
        deliver(new DataEvent(DataEvent.TYPE_CHANGED, request));
    }

    public synchronized void deleteDataItems(GoogleApiClient client, Uri uri) {
        DataItem item = items.remove(uri);
        if (item != null) {
            deliver(new DataEvent(DataEvent.TYPE_DELETED, new DataItem(uri)));
        }
    }

    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(new ArrayList<>(items.values())));
    }

    private void deliver(DataEvent event) {
        final List<DataListener> receivers = new ArrayList<>(listeners);
        final List<DataEvent> events = Collections.singletonList(event);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DataListener receiver : receivers) {
                    receiver.onDataChanged(new DataEventBuffer(events));
                }
            }
        });
    }
}
