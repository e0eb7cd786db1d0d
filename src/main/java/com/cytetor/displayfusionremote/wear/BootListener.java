/*
 * Starts NotificationListener for every broadcast delivered to this receiver, without checking the
 * intent's action.
 */
package com.cytetor.displayfusionremote.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationListener.class));
    }
}
