/*
 * Background wearable listener that reacts to data items on the remote-running path. If a process
 * of this app is running, it resends the connected DisplayFusions to the wearable; otherwise it
 * posts a local notification that opens FindDFActivity. It holds its own GoogleApiClient,
 * connected in onCreate and disconnected in onDestroy.
 */
package com.cytetor.displayfusionremote.wear;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.ui.FindDFActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class NotificationListener extends WearableListenerService {
    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks to be kept running after being killed, without a guaranteed new onStartCommand
        // call; the intent is not used.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent dataEvent : dataEvents) {
            // Deleted items are skipped, and only a URI containing PATH_REMOTE_RUNNING is acted
            // on.
            if (dataEvent.getType() != DataEvent.TYPE_DELETED) {
                if (dataEvent.getDataItem().getUri().toString().contains(Constants.PATH_REMOTE_RUNNING)) {
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                        // This is a substring match, so any process whose name contains the
                        // package name counts.
                        if (process.processName.contains("com.cytetor.displayfusionremote")) {
                            try {
                                DisplayFusionCommunication.getInstance().getWearableConnection().sendConnectedDisplayFusionsToWearable();
                                // This return ends handling of all remaining events and skips
                                // super.onDataChanged; if the send throws, the loop is left and
                                // the notification is posted instead.
                                return;
                            } catch (Exception ignore) {
                            }

                            break;
                        }
                    }

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, FindDFActivity.class), 0);
                    // The vibration pattern is in milliseconds: wait 0, vibrate 200, pause 200,
                    // vibrate 500.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("DisplayFusion Remote")
                            .setContentText("Start DisplayFusion Remote?")
                            .setLocalOnly(true)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{ 0L, 200L, 200L, 500L })
                            .setContentIntent(pendingIntent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // The id is fixed, so a new notification replaces an earlier one rather than
                    // stacking.
                    notificationManager.notify(34576, notificationBuilder.build());
                }
            }
        }

        super.onDataChanged(dataEvents);
    }
}
