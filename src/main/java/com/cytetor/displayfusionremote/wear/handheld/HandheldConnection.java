/*
 * Runs as a Wear listener service that keeps one static Data API client and relays data between
 * the watch UI and the phone. Once connected, it asks the phone for its DisplayFusion list and
 * replays every stored data item on a background thread. Later item changes arrive through
 * onDataChanged, and both routes feed processDataItem, which deserializes each payload according
 * to its path into the HandheldData singleton or raises a notification. The static send methods
 * write items at fixed paths. selectGroup and executeFunction reuse the display fusion and group
 * remembered by earlier successful selections, so a selection must come before a function is run.
 */
package com.cytetor.displayfusionremote.wear.handheld;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.datamodels.WearableComDataModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.wear.ui.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HandheldConnection extends WearableListenerService {
  /**
   * Static so that the static send methods can reach the client of whichever service instance
   * created it last.
   */
  private static GoogleApiClient client;
  /**
   * Only set after a selection has been serialized and is about to be sent; it stays null until
   * then.
   */
  private static DisplayFusionModel selectedDisplayFusion = null;
  private static String selectedGroup = null;

  /**
   * Volatile because the connection callbacks write it on another thread; the send methods check
   * client.isConnected() instead of this flag.
   */
  public static volatile boolean isConnected = false;

  @Override
  public void onCreate() {
    super.onCreate();
    // The send methods use the client after this service is destroyed, so it is let go only when
    // the next one replaces it.
    if (client != null) {
      client.disconnect();
    }
    client = new GoogleApiClient.Builder(this)
      .addApi(Wearable.API)
      .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
          isConnected = true;

          // The client reports itself connected inside this callback, so the request passes the
          // isConnected guard.
          requestDisplayFusions();
          new Thread(new Runnable() {
            @Override
            public void run() {
              DataItemBuffer buffer = null;

              try {
                // await blocks for up to five seconds, which is why this read runs on its own
                // thread instead of in the callback.
                buffer = Wearable.DataApi.getDataItems(client).await(5, TimeUnit.SECONDS);
                for (DataItem item : buffer) {
                  processDataItem(item);
                }
              }
              catch (Exception ex) {
                BFLog.write("HandheldConnection", "onConnected", ex.getMessage());
              }
              finally {
                // Closing the buffer in finally releases it even when reading or processing
                // throws.
                if (buffer != null) {
                  buffer.close();
                }

                // Notify the listener once the stored data items have been processed
                HandheldData.getInstance().updateDisplayFusion(null);
              }
            }
          }).start();
        }

        @Override
        public void onConnectionSuspended(int i) {
          isConnected = false;
        }
      })
      .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
          isConnected = false;
        }
      })
      .build();
    client.connect();
  }

  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    for (DataEvent event : dataEvents) {
      // Deleted items are skipped: every send method deletes before it puts, so deletions arrive
      // next to the new items and carry no payload to apply.
      if (event.getType() != DataEvent.TYPE_DELETED) {
        processDataItem(event.getDataItem());
      }
    }

    super.onDataChanged(dataEvents);
  }

  private void processDataItem(DataItem item) {
    try {
      // Each check is a separate substring match on the URI, so a URI containing more than one
      // path constant runs more than one branch. A payload of the wrong type throws
      // ClassCastException, which lands in the catch below and skips the remaining checks.
      if (item.getUri().toString().contains(Constants.PATH_ADD_DISPLAYFUSION)) {
        ArrayList<DisplayFusionModel> displayFusions = (ArrayList<DisplayFusionModel>) ObjectUtils.getObjectFromByteArray(item.getData());
        HandheldData.getInstance().addDisplayFusions(displayFusions);
      }

      if (item.getUri().toString().contains(Constants.PATH_UPDATE_DISPLAYFUSION)) {
        DisplayFusionModel model = (DisplayFusionModel) ObjectUtils.getObjectFromByteArray(item.getData());
        HandheldData.getInstance().updateDisplayFusion(model);
      }

      if (item.getUri().toString().contains(Constants.PATH_ADD_GROUP)) {
        ArrayList<String> groups = (ArrayList<String>) ObjectUtils.getObjectFromByteArray(item.getData());
        HandheldData.getInstance().addGroups(groups);
      }

      if (item.getUri().toString().contains(Constants.PATH_ADD_FUNCTION)) {
        ArrayList<FunctionModel> functions = (ArrayList<FunctionModel>) ObjectUtils.getObjectFromByteArray(item.getData());
        HandheldData.getInstance().addFunctions(functions);
      }

      if (item.getUri().toString().contains(Constants.PATH_REMOTE_RUNNING)) {
        showNotification();
      }
    }
    catch (Exception ex) {
      BFLog.write("HandheldConnection", "ProcessDataItem", ex);
    }
  }

  private void showNotification() {
    ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // An early return when any process whose name contains the package string is in the foreground
    // means the notification appears only while the app is not on screen.
    for(ActivityManager.RunningAppProcessInfo appProcess : mgr.getRunningAppProcesses()) {
      if(appProcess.processName.contains("com.cytetor.displayfusionremote") && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return;
      }
    }

    Intent openActivity = new Intent(this, MainActivity.class);
    PendingIntent openIntent = PendingIntent.getActivity(this, 0, openActivity, 0);

    NotificationCompat.Builder notificationBuilder =
      new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle("DisplayFusion Remote")
        .setContentText("Swipe left to start DisplayFusion Remote")
        .setAutoCancel(true)
        .setLocalOnly(true)
        .setVibrate(new long[]{0, 200, 200, 500})
        .setContentIntent(openIntent);

    NotificationManagerCompat notificationManager =
      NotificationManagerCompat.from(this);

    // With a fixed id, a repeated notify replaces the earlier notification instead of stacking a
    // new one.
    int notificationId = 34576;
    notificationManager.notify(notificationId, notificationBuilder.build());
  }

  public static void selectDisplayFusion(DisplayFusionModel model) {
    // When not connected, the call does nothing and the selection is not remembered.
    if (client != null && client.isConnected()) {
      byte[] data;

      try {
        data = ObjectUtils.getByteArrayFromObject(model);
        if(data == null) {
          return;
        }
      }
      catch (Exception ex) {
        BFLog.write("HandheldConnection", "selectDisplayFusion", ex);
        return;
      }

      // The model is stored only after serialization succeeds, so a failed call keeps the previous
      // selection.
      selectedDisplayFusion = model;
      PutDataRequest request = PutDataRequest.create(Constants.PATH_SELECT_DISPLAYFUSION);
      request.setData(data);
      // The stored item at this path is deleted before the put, so the put creates a new item
      // instead of overwriting one that may hold the same bytes.
      Wearable.DataApi.deleteDataItems(client, request.getUri());
      Wearable.DataApi.putDataItem(client, request);

      informPhoneAppIsRunning();
    }
  }

  public static void selectGroup(String group) {
    if (client != null && client.isConnected()) {
      byte[] data;

      try {
        // The message pairs the group with the remembered display fusion and a null function; if
        // no display fusion was ever selected, that field is null.
        WearableComDataModel model = new WearableComDataModel(selectedDisplayFusion, group, null);
        data = ObjectUtils.getByteArrayFromObject(model);
        if(data == null) {
          return;
        }
      }
      catch (Exception ex) {
        BFLog.write("HandheldConnection", "selectGroup", ex);
        return;
      }

      selectedGroup = group;
      PutDataRequest request = PutDataRequest.create(Constants.PATH_SELECT_GROUP);
      request.setData(data);
      Wearable.DataApi.deleteDataItems(client, request.getUri());
      Wearable.DataApi.putDataItem(client, request);

      informPhoneAppIsRunning();
    }
  }

  public static void executeFunction(FunctionModel function) {
    if (client != null && client.isConnected()) {
      byte[] data;

      try {
        // Both earlier selections travel with the function, so this message depends on
        // selectDisplayFusion and selectGroup having run first.
        WearableComDataModel model = new WearableComDataModel(selectedDisplayFusion, selectedGroup, function);
        data = ObjectUtils.getByteArrayFromObject(model);
        if(data == null) {
          return;
        }
      }
      catch (Exception ex) {
        BFLog.write("HandheldConnection", "executeFunction", ex);
        return;
      }

      PutDataRequest request = PutDataRequest.create(Constants.PATH_EXECUTE_FUNCTION);
      request.setData(data);
      Wearable.DataApi.deleteDataItems(client, request.getUri());
      Wearable.DataApi.putDataItem(client, request);

      informPhoneAppIsRunning();
    }
  }

  public static void informPhoneAppIsRunning() {
    if (client != null && client.isConnected()) {
      // The request carries no data; the path alone is the signal.
      PutDataRequest request = PutDataRequest.create(Constants.PATH_REMOTE_RUNNING);
      Wearable.DataApi.deleteDataItems(client, request.getUri());
      Wearable.DataApi.putDataItem(client, request);
    }
  }

  public static void requestDisplayFusions() {
    if (client != null && client.isConnected()) {
      // Like the running signal, this request carries only its path and no payload.
      PutDataRequest request = PutDataRequest.create(Constants.PATH_REQUEST_DISPLAYFUSION);
      Wearable.DataApi.deleteDataItems(client, request.getUri());
      Wearable.DataApi.putDataItem(client, request);
    }
  }
}
