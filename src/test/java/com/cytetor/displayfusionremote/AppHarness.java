/*
 * Shared base for the Robolectric tests that drive the app against a PcStandIn listening on
 * loopback. Before each test it uses reflection to clear the app's singletons and static flags,
 * closes the old communication socket and empties the fake Wearable data layer, so each test
 * starts like a fresh launch. startPc must run before savePairedPc, because pairing uses pcPort
 * and the code that pc last generated. The other helpers build screens, click through dialogs and
 * lists, and pump the main looper so that work posted there actually runs.
 */
package com.cytetor.displayfusionremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.networking.CommError;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.ui.DFFunctionsActivity;
import com.cytetor.displayfusionremote.ui.FindDFActivity;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.handheld.HandheldData;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import pcstandin.PcStandIn;

/** Shared set-up: a fresh app (its statics reset), PC stand-ins on loopback, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Null until startPc; stopPc checks for that before stopping it.
     */
    protected PcStandIn pc;
    /**
     * Kept as a string because DisplayFusionModel takes its port as text.
     */
    protected String pcPort;

    @Before
    public void freshApp() throws Exception {
        // The socket is closed before the instance is dropped, so it does not stay open into the
        // next test.
        DisplayFusionCommunication old = DisplayFusionCommunication.getInstance();
        if (old != null && field(old, "socket") != null) {
            ((DatagramSocket) field(old, "socket")).close();
        }
        // Clearing these statics makes the next getInstance, first run and watch connection start
        // from scratch.
        setStatic(DisplayFusionCommunication.class, "instance", null);
        setStatic(FindDFActivity.class, "isFirstRun", true);
        setStatic(HandheldData.class, "instance", null);
        setStatic(HandheldConnection.class, "client", null);
        // The data layer's stored items and listeners are emptied next, so dataItem sees only
        // items put during this test.
        HandheldConnection.isConnected = false;
        ((Map<?, ?>) field(Wearable.DataApi, "items")).clear();
        ((java.util.List<?>) field(Wearable.DataApi, "listeners")).clear();
    }

    @After
    public void stopPc() {
        if (pc != null) {
            pc.stop();
        }
    }

    /** Starts a PC stand-in on a free loopback port. */
    protected PcStandIn startPc(boolean popups, String minVersion) throws Exception {
        // Binding port 0 lets the system pick a free port, and the probe is closed so that
        // PcStandIn can bind it.
        ServerSocket probe = new ServerSocket(0);
        pcPort = String.valueOf(probe.getLocalPort());
        probe.close();
        // minVersion is null in most tests; "2.0" makes the PC answer with the older-version
        // message.
        pc = new PcStandIn("Test PC", Integer.parseInt(pcPort), popups, minVersion, "stubs/pcstandin/functions.txt");
        pc.start();
        return pc;
    }

    /** The phone app with no network, so that it starts no search. */
    protected ActivityController<FindDFActivity> phone(Intent intent) {
        // Set before setup so that the activity's creation already sees no active network.
        noNetwork();
        return Robolectric.buildActivity(FindDFActivity.class, intent).setup();
    }

    protected void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Pairs with the PC stand-in and saves it, as a paired PC stands from an earlier run. */
    protected DisplayFusionModel savePairedPc() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Created with the application context, since no activity exists yet at this point.
        DisplayFusionCommunication.createInstance(app);
        DisplayFusionModel model = new DisplayFusionModel(LOOPBACK, pcPort);
        DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(model, false);
        // Makes PcStandIn generate a code, which is then read back as if the user had typed it.
        DisplayFusionCommunication.getInstance().requestCode(model, "1.0", new CommError());
        model.setCode(pc.lastCode());
        // Writes only paired PCs; the next phone() loads its list from this saved state.
        DisplayFusionCommunication.getInstance().saveConnectedDisplayFusionsOnly(app);
        return model;
    }

    /** The functions screen for a PC, started as the PC list starts it. */
    protected ActivityController<DFFunctionsActivity> functionsOf(DisplayFusionModel model, boolean fromTasker) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DFFunctionsActivity.class);
        intent.putExtra(Constants.DISPLAY_FUSION_TAG, model).putExtra(Constants.TASKER_TAG, fromTasker);
        return Robolectric.buildActivity(DFFunctionsActivity.class, intent).setup();
    }

    /** Clicks a function row of the functions screen, as a tap does. */
    protected static void clickFunction(DFFunctionsActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.lstFunctions);
        // A child has a row in the flat list only while its group is expanded, so the group is
        // expanded before its position is looked up.
        list.expandGroup(group);
        // Goes through the list's click handling, so the screen's own child-click code runs with a
        // null view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Clicks a dialog's positive button; the dialog hands the click on through the main looper. */
    protected static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the pairing prompt with the code that the PC stand-in shows. */
    protected void enterCode() {
        // Must be called right after the code prompt appears, because any later dialog would be
        // returned instead.
        AlertDialog prompt = latestDialog();
        ((EditText) shadowOf(prompt).getView()).setText(pc.lastCode());
        clickOk(prompt);
    }

    protected static AlertDialog latestDialog() {
        // Covers every dialog shown so far in the test, not just dialogs from one screen.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The card that the PC list shows at this position. */
    protected View card(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lstDisplayFusions);
        // Builds a new card from the adapter's current data, so the result holds even when the
        // list has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 100 rounds with 100 ms sleeps gives about ten seconds of real time; idling first
        // delivers results that background threads posted.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    protected static DataItem dataItem(String path) throws Exception {
        // The fake DataApi accepts a null client and returns every stored item; null comes back
        // when no item has this path.
        for (DataItem item : Wearable.DataApi.getDataItems(null).await(0, null)) {
            if (item.getUri().getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so inherited fields cannot be
        // read this way.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // Static fields are set with a null owner.
        f.set(null, value);
    }
}
