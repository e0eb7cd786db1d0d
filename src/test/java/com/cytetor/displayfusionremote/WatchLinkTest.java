/*
 * Robolectric tests of the link between phone and watch, carried through the fake Wearable data
 * layer. Phone and watch code run in one process and share that layer, so items put by one side
 * reach listeners on the other. The HandheldConnection service is the watch side. It keeps the PCs
 * in HandheldData, and the MainActivity, GroupActivity and FunctionActivity screens list them
 * until a tap runs a function on the PcStandIn. NotificationListener and BootListener handle the
 * "running" item and boot, and whether the phone app is in front decides if a notification is
 * posted.
 */
package com.cytetor.displayfusionremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.ui.FindDFActivity;
import com.cytetor.displayfusionremote.wear.BootListener;
import com.cytetor.displayfusionremote.wear.NotificationListener;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.handheld.HandheldData;
import com.cytetor.displayfusionremote.wear.ui.FunctionActivity;
import com.cytetor.displayfusionremote.wear.ui.GroupActivity;
import com.cytetor.displayfusionremote.wear.ui.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class WatchLinkTest extends AppHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The watch side, created as Play services creates it, connected, and done reading the stored items. */
    private static void watch() throws InterruptedException {
        // Creating the service connects its client. The first idle runs the connection callbacks,
        // the sleep lets background reads finish, and the second idle delivers what they posted.
        Robolectric.buildService(HandheldConnection.class).create();
        idle();
        Thread.sleep(300);
        idle();
    }

    /** The phone app running with the PC stand-in paired, and the watch connected to it. */
    private void phoneAndWatchWithPairedPc() throws Exception {
        // Order matters: the phone loads the saved PC and publishes it before the watch connects
        // and reads the stored items.
        startPc(true, null);
        savePairedPc();
        phone(null);
        watch();
    }

    private static WearableListView.ViewHolder row(android.app.Activity activity, int position) {
        WearableListView list = activity.findViewById(R.id.lstDisplayFusion);
        // A RecyclerView creates view holders only after layout, so without the 320 by 320 measure
        // and layout no row could be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        return (WearableListView.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String rowText(android.app.Activity activity, int position) {
        return ((TextView) row(activity, position).itemView.findViewById(R.id.text)).getText().toString();
    }

    private static int rowCount(android.app.Activity activity) {
        return ((WearableListView) activity.findViewById(R.id.lstDisplayFusion)).getAdapter().getItemCount();
    }

    /** Taps a row and starts the screen that the tap opens. */
    private static <T extends android.app.Activity> T tap(android.app.Activity activity, int position, Class<T> next) {
        row(activity, position).itemView.performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the next screen receives the extras that the tap put
        // in it.
        T screen = Robolectric.buildActivity(next, started).setup().get();
        idle();
        return screen;
    }

    private void setAppProcess(int importance) {
        // The app's only running process, with the given importance; the app's check of whether it
        // is in front reads this.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private Notification notification() {
        // The notification posted under id 34576, or null if there is none.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(34576);
    }

    @Test
    public void afterPairingThePhoneSendsThePcToTheWatch() throws Exception {
        phoneAndWatchWithPairedPc();
        // The very model object that the watch holds; the assertions below show that the update
        // changes it in place.
        DisplayFusionModel held = HandheldData.getInstance().getDisplayFusions().get(0);
        // The code turned out invalid, and the user pairs again
        DisplayFusionCommunication.getInstance().getDisplayFusionConnections().get(0).setCode("");
        // A new PC list shows the PC with an empty code, so its button requests a code again.
        FindDFActivity phone = Robolectric.buildActivity(FindDFActivity.class).setup().get();
        card(phone, 0).findViewById(R.id.btnConnect).performClick();
        enterCode();

        assertEquals(pc.lastCode(), held.getCode());
        // The update item carries the serialized model, which equals held by address and port.
        assertEquals(held, ObjectUtils.getObjectFromByteArray(dataItem("/remote/displayfusion/update").getData()));
        assertTrue(dataItem("/remote/running/notification") != null);
    }

    @Test
    public void onBootTheListenerOffersToStartThePhoneApp() throws Exception {
        new BootListener().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast only starts NotificationListener.
        assertEquals(NotificationListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(NotificationListener.class).create();
        // Simulates the watch announcing the running item to the listener.
        Wearable.DataApi.putDataItem(null, PutDataRequest.create("/remote/running/notification"));
        idle();
        Notification offer = notification();
        assertTrue(shadowOf(offer).getContentText().toString().startsWith("Start "));
        // The offer's tap opens the phone's PC list.
        assertEquals(FindDFActivity.class.getName(), shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRunningPhoneAppAnswersTheWatchWithItsPcs() throws Exception {
        startPc(true, null);
        DisplayFusionModel paired = savePairedPc();
        phone(null);
        // With the app in front, the listener answers by publishing the paired PCs instead of
        // posting a notification.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Robolectric.buildService(NotificationListener.class).create();
        Wearable.DataApi.putDataItem(null, PutDataRequest.create("/remote/running/notification"));
        idle();
        assertEquals(Collections.singletonList(paired), ObjectUtils.getObjectFromByteArray(dataItem("/remote/displayfusion/add").getData()));
        assertNull(notification());
    }

    @Test
    public void theWatchListsThePhonesPairedPcsOnEveryResume() throws Exception {
        startPc(true, null);
        phone(null);
        watch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Before any PC is paired, the watch shows instructions and no rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtInstructions).getVisibility());
        assertEquals(0, rowCount(main));

        savePairedPc();
        // Pausing and resuming asks for the list again, which now includes the PC paired
        // meanwhile.
        controller.pause().resume();
        idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtInstructions).getVisibility());
        assertEquals("Test PC", rowText(main, 0));
    }

    @Test
    public void tappingAPcShowsItsGroups() throws Exception {
        phoneAndWatchWithPairedPc();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupActivity groups = tap(main, 0, GroupActivity.class);
        // Three groups arrive, the same ones that the phone's functions screen lists.
        assertEquals(3, rowCount(groups));
        assertEquals("Wallpaper", rowText(groups, 1));
        assertEquals(View.INVISIBLE, groups.findViewById(R.id.txtInstructions).getVisibility());
    }

    @Test
    public void withNoGroupsAfterFiveSecondsTheGroupsScreenCloses() throws Exception {
        // With no PC paired, no groups ever arrive.
        watch();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // idleFor moves the looper clock forward, so the time limit falls after 4 seconds and by
        // 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(!groups.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Unable to connect", ShadowToast.getTextOfLatestToast());
        assertTrue(groups.isFinishing());
    }

    @Test
    public void tappingAGroupShowsItsFunctionsAndTappingOneRunsIt() throws Exception {
        phoneAndWatchWithPairedPc();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PC 0, then group 0, then the functions screen of that group.
        FunctionActivity functions = tap(tap(main, 0, GroupActivity.class), 0, FunctionActivity.class);
        assertEquals(2, rowCount(functions));
        assertEquals("Span window across all monitors", rowText(functions, 1));
        row(functions, 1).itemView.performClick();
        idle();
        // Group 0, row 1 runs the function with id 2 on the PC.
        assertEquals(Collections.singletonList("2"), pc.ran());
    }

    @Test
    public void theWatchServiceCreatedAgainLetsItsOldConnectionGo() throws Exception {
        // client is static, so the old service reads the one that is current
        HandheldConnection old = Robolectric.buildService(HandheldConnection.class).create().destroy().get();
        // The static client that the old service left behind.
        GoogleApiClient first = (GoogleApiClient) field(old, "client");
        // The new service replaces the static client and disconnects the old one, so the old
        // service now sees the connected client.
        watch();
        assertFalse(first.isConnected());
        assertTrue(((GoogleApiClient) field(old, "client")).isConnected());
    }

    @Test
    public void thePhoneStartingNotifiesTheWatchUnlessItsAppIsInFront() throws Exception {
        // With the app in front, starting the phone posts no notification.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        watch();
        phone(null);
        assertNull(notification());

        freshApp();
        // With the app cached, starting the phone posts a notification, and tapping it opens the
        // watch's MainActivity.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        watch();
        phone(null);
        Notification start = notification();
        assertTrue(shadowOf(start).getContentText().toString().startsWith("Swipe left to start "));
        assertEquals(MainActivity.class.getName(), shadowOf(start.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
