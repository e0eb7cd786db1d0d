/*
 * Stand-in for Google Play services' WearableListenerService: while created, the service hears
 * every change of the in-process Data Layer through onDataChanged.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service implements DataApi.DataListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.DataApi.addListener(null, this);
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(null, this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
