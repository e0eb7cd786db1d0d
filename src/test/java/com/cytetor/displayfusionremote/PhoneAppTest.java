/*
 * End-to-end Robolectric tests of the phone side: the PC list in FindDFActivity, adding a PC by
 * address, pairing through the code prompt, the functions screen in DFFunctionsActivity and the
 * Tasker setting flow. Real sockets reach a PcStandIn on loopback, and each test starts from the
 * reset state that AppHarness provides. Tests that read PC_ADDRESS need the network started by
 * netns.sh and fail at once without it. Most tests go through phone(), which turns the network
 * off, so they do not depend on a network search.
 */
package com.cytetor.displayfusionremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.datamodels.TaskerModel;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.ui.DFFunctionsActivity;
import com.cytetor.displayfusionremote.ui.FindDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import pcstandin.PcStandIn;

public class PhoneAppTest extends AppHarness {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int countOf(Activity activity) {
        // Counts the adapter's entries, so rows are counted even though the list is never laid
        // out.
        return ((ListView) activity.findViewById(R.id.lstDisplayFusions)).getAdapter().getCount();
    }

    @Test
    public void listShowsACardForEachKnownPc() throws Exception {
        startPc(true, null);
        savePairedPc();
        FindDFActivity activity = phone(null).get();
        // Unpaired, on the same port but under another name, so it sorts after the paired PC.
        DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(new DisplayFusionModel("localhost", pcPort), activity, false);

        View paired = card(activity, 0);
        assertEquals("Test PC", text(paired, R.id.txtComputerName));
        // A PC on a non-default port shows address:port.
        assertEquals(LOOPBACK + ":" + pcPort, text(paired, R.id.txtIP));
        assertEquals(PcStandIn.VERSION, text(paired, R.id.txtVersion));
        assertEquals("Connect", text(paired, R.id.btnConnect));
        // Only the paired card offers deletion; on the unpaired card the icon stays laid out but
        // hidden.
        assertEquals(View.VISIBLE, paired.findViewById(R.id.imgDelete).getVisibility());
        View unpaired = card(activity, 1);
        assertEquals("localhost:" + pcPort, text(unpaired, R.id.txtIP));
        assertEquals("Request Code", text(unpaired, R.id.btnConnect));
        assertEquals(View.INVISIBLE, unpaired.findViewById(R.id.imgDelete).getVisibility());
    }

    @Test
    public void withNoPcTheSearchingCardTurnsToRefreshAfterTenSeconds() throws Exception {
        // With no network the card still reads "Searching for" at first.
        FindDFActivity activity = phone(null).get();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.txtMessage).startsWith("Searching for "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prgSearching).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());

        // The wait is real time, not looper time; idle then runs whatever was posted to the main
        // thread meanwhile.
        Thread.sleep(10500);
        idle();
        assertEquals("Refresh to update your list", text(activity.getWindow().getDecorView(), R.id.txtMessage));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prgSearching).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());
        // Its button refreshes, which without a network offers the network settings
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(activity.getString(R.string.open_network_settings), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void searchFindsThePcOnTheLocalNetwork() throws Exception {
        final String address = System.getenv("PC_ADDRESS");
        assertNotNull("run inside ./netns.sh, which starts the PC stand-in", address);
        // Built without noNetwork, so the real search runs on the network that netns.sh set up.
        final FindDFActivity activity = Robolectric.buildActivity(FindDFActivity.class).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return countOf(activity) == 1;
            }
        }));
        View found = card(activity, 0);
        // The found PC reports this machine's host name.
        assertEquals(InetAddress.getLocalHost().getHostName(), text(found, R.id.txtComputerName));
        // No port suffix here, unlike the cards of PCs on another port.
        assertEquals(address, text(found, R.id.txtIP));
        assertEquals(PcStandIn.VERSION, text(found, R.id.txtVersion));
    }

    @Test
    public void aPcThatDoesNotAnswerDoesNotHoldUpTheScreen() throws Exception {
        assertNotNull("run inside ./netns.sh, which starts the PC stand-in", System.getenv("PC_ADDRESS"));
        // This machine answers the search but not over HTTP, so asking it waits for the timeout
        ServerSocket silent = new ServerSocket(21452);
        // Sends a datagram to the app on loopback that acts as a search reply from this machine.
        DatagramSocket answerer = new DatagramSocket();
        try {
            Robolectric.buildActivity(FindDFActivity.class).setup();
            // Gives the app time to start listening before the reply is sent.
            Thread.sleep(500);
            byte[] answer = {1, 5, 9, 66, -119, -1};
            answerer.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), 21452));
            Thread.sleep(1000);
            // The main-thread work caused by the reply must finish in under five seconds, even
            // though the HTTP request to the silent socket never gets an answer.
            long start = System.currentTimeMillis();
            idle();
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            // Both are closed in finally, so port 21452 is free for later tests even when an
            // assertion fails.
            answerer.close();
            silent.close();
        }
    }

    /**
     * Opens the add-address dialog from the menu, types the address and presses OK; returns the
     * dialog so callers can check whether it closed.
     */
    private AlertDialog addByAddress(FindDFActivity activity, String address) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniAddIP));
        AlertDialog dialog = latestDialog();
        assertEquals("Enter an address:", shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText(address);
        clickOk(dialog);
        return dialog;
    }

    @Test
    public void addingAnAddressGoesStraightOnToPairing() throws Exception {
        startPc(true, null);
        FindDFActivity activity = phone(null).get();
        AlertDialog dialog = addByAddress(activity, LOOPBACK + ":" + pcPort);
        // On success the dialog closes, the PC gets a card, PcStandIn has made a code, and the
        // code prompt follows.
        assertFalse(dialog.isShowing());
        assertEquals("Test PC", text(card(activity, 0), R.id.txtComputerName));
        assertNotNull(pc.lastCode());
        assertEquals("Enter your code:", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void anAddressThatDoesNotAnswerKeepsTheDialogOpen() throws Exception {
        startPc(true, null);
        // Nothing listens on pcPort any more, so adding that address fails.
        pc.stop();
        FindDFActivity activity = phone(null).get();
        AlertDialog dialog = addByAddress(activity, LOOPBACK + ":" + pcPort);
        // The dialog stays open so the address can be corrected, and no card is added.
        assertTrue(dialog.isShowing());
        assertEquals("Unable to connect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, countOf(activity));
    }

    /** Finds the PC stand-in on the phone and taps its "Request Code" button. */
    private FindDFActivity requestCode(Intent intent) throws Exception {
        // The intent may carry the Tasker edit action, which changes what happens after pairing.
        FindDFActivity activity = phone(intent).get();
        DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(new DisplayFusionModel(LOOPBACK, pcPort), activity, false);
        // The only card is unpaired, so its button requests a code.
        card(activity, 0).findViewById(R.id.btnConnect).performClick();
        return activity;
    }

    @Test
    public void pairingStoresTheCodeAndOpensTheFunctions() throws Exception {
        startPc(true, null);
        FindDFActivity activity = requestCode(null);
        assertEquals("Enter your code:", shadowOf(latestDialog()).getMessage().toString());
        enterCode();

        // A correct code stores the code in the list entry, passes the model to the functions
        // screen and turns the card's button into "Connect".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DFFunctionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pc.lastCode(), ((DisplayFusionModel) next.getSerializableExtra("display_fusion")).getCode());
        assertEquals(pc.lastCode(), DisplayFusionCommunication.getInstance().getDisplayFusionConnections().get(0).getCode());
        assertEquals("Connect", text(card(activity, 0), R.id.btnConnect));
    }

    @Test
    public void thePcsAnswersToACodeRequest() throws Exception {
        startPc(false, null);
        requestCode(null);
        // With popups off on the PC, the popups-disabled message comes before the code prompt.
        assertEquals("Security code popups are disabled on this computer.\n\nEnter your code:",
                shadowOf(latestDialog()).getMessage().toString());
        pc.stop();

        // Reset so that the second PC, which requires version "2.0", starts from a clean app.
        freshApp();
        startPc(true, "2.0");
        FindDFActivity activity = requestCode(null);
        assertEquals(activity.getString(R.string.older_version), shadowOf(latestDialog()).getMessage().toString());
        // Nothing is started, because pairing stops at the older-version message.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void functionsAreListedByGroup() throws Exception {
        startPc(true, null);
        DFFunctionsActivity activity = functionsOf(savePairedPc(), false).get();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lstFunctions)).getExpandableListAdapter();
        // Three groups from the PC's function list, in the order the screen received them; the
        // first group has two functions.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Monitors", adapter.getGroup(0));
        assertEquals("Window Management", adapter.getGroup(2));
        assertEquals(2, adapter.getChildrenCount(0));
        FunctionModel span = (FunctionModel) adapter.getChild(0, 1);
        assertEquals("Span window across all monitors", span.getName());
        assertEquals("Win+Shift+Up", span.getKeys());
    }

    @Test
    public void failedListingsAreReported() throws Exception {
        startPc(true, null);
        DisplayFusionModel wrongCode = savePairedPc();
        // The PC rejects "0", the app clears the stored code to "" and shows the invalid-code
        // dialog, and pressing OK closes the screen.
        wrongCode.setCode("0");
        DFFunctionsActivity activity = functionsOf(wrongCode, false).get();
        assertEquals("Your code appears to be invalid. Please re-enter your code.", shadowOf(latestDialog()).getMessage().toString());
        assertEquals("", wrongCode.getCode());
        clickOk(latestDialog());
        assertTrue(activity.isFinishing());

        // Pairs again with the still-running PC, then stops it so that the listing cannot connect.
        DisplayFusionModel paired = savePairedPc();
        pc.stop();
        activity = functionsOf(paired, false).get();
        assertEquals("Unable to connect", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A fresh app and a PC that requires version "2.0" make the listing fail with the
        // older-version message.
        freshApp();
        startPc(true, "2.0");
        functionsOf(savePairedPc(), false);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("You are running an older version"));
    }

    @Test
    public void tappingAFunctionRunsItOnThePc() throws Exception {
        startPc(true, null);
        DFFunctionsActivity activity = functionsOf(savePairedPc(), false).get();
        // PcStandIn records the id of each function it runs; group 1, child 0 is the function with
        // id 3.
        clickFunction(activity, 1, 0);
        assertEquals("[3]", pc.ran().toString());
        assertEquals("Function ran successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshListsTheFunctionsAgain() throws Exception {
        startPc(true, null);
        DFFunctionsActivity activity = functionsOf(savePairedPc(), false).get();
        ExpandableListView list = activity.findViewById(R.id.lstFunctions);
        // Refresh installs a new adapter instead of updating the old one.
        ExpandableListAdapter before = list.getExpandableListAdapter();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniRefresh));
        assertNotSame(before, list.getExpandableListAdapter());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void refreshKeepsPcsOnOtherSubnetsAndSearchesAgain() throws Exception {
        final String address = System.getenv("PC_ADDRESS");
        assertNotNull("run inside ./netns.sh, which starts the PC stand-in", address);
        startPc(true, null);
        // The saved loopback PC plus the PC that the search finds at PC_ADDRESS make two.
        savePairedPc();
        final FindDFActivity activity = Robolectric.buildActivity(FindDFActivity.class).setup().get();
        final List<DisplayFusionModel> pcs = DisplayFusionCommunication.getInstance().getDisplayFusionConnections();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pcs.size() == 2;
            }
        }));
        // An unpaired PC on another subnet, added by address
        DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(new DisplayFusionModel("localhost", pcPort), activity, false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniRefresh));
        // Refresh empties the list at once, and the search then fills it again.
        assertEquals(0, countOf(activity));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return countOf(activity) == 3;
            }
        }));
        // Kept PCs come first, the paired loopback one before the one added by address; the PC
        // found by the search comes last.
        assertEquals(LOOPBACK, pcs.get(0).getAddress());
        assertEquals("localhost", pcs.get(1).getAddress());
        assertEquals(address, pcs.get(2).getAddress());
    }

    @Test
    public void refreshWithoutANetworkOffersTheWifiSettings() throws Exception {
        FindDFActivity activity = phone(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniRefresh));
        AlertDialog dialog = latestDialog();
        // Without a network, refresh asks to open settings, and OK opens the Wi-Fi settings.
        assertEquals(activity.getString(R.string.open_network_settings), shadowOf(dialog).getMessage().toString());
        clickOk(dialog);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deletingAPcRemovesAndSavesItAndTellsTheWatch() throws Exception {
        startPc(true, null);
        savePairedPc();
        FindDFActivity activity = phone(null).get();
        card(activity, 0).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Are you sure you want to remove Test PC?", shadowOf(confirm).getMessage().toString());
        clickOk(confirm);
        // A second idle runs the save and the data-layer update that the confirmation posted.
        idle();

        assertEquals(0, countOf(activity));
        // The saved count of PCs under "index_count" is now 0.
        assertEquals(0, ObjectUtils.readObject(activity, "index_count"));
        // The watch's add item now holds an empty serialized list.
        assertEquals(0, ((List<?>) ObjectUtils.getObjectFromByteArray(dataItem("/remote/displayfusion/add").getData())).size());
        assertEquals("Refresh to update your list", text(activity.getWindow().getDecorView(), R.id.txtMessage));
    }

    @Test
    public void onlyPairedPcsAreRememberedForTheNextStart() throws Exception {
        startPc(true, null);
        DisplayFusionModel paired = savePairedPc();
        ActivityController<FindDFActivity> phone = phone(null);
        FindDFActivity activity = phone.get();
        // Adds an unpaired PC that lives only in memory; pausing the activity is what saves the
        // list.
        DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(new DisplayFusionModel("localhost", pcPort), activity, false);
        assertEquals(2, countOf(activity));
        phone.pause();

        // After the reset, the list can only come from what was saved.
        freshApp();
        activity = phone(null).get();
        assertEquals(1, countOf(activity));
        DisplayFusionModel loaded = DisplayFusionCommunication.getInstance().getDisplayFusionConnections().get(0);
        assertEquals(paired, loaded);
        // equals compares only address and port, so the code is checked separately.
        assertEquals(paired.getCode(), loaded.getCode());
    }

    @Test
    public void helpOpensTheHelpPageAndAboutShowsTheBuild() {
        FindDFActivity activity = phone(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniHelp));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help link is opened as a view intent whose page parameter is help-remote.
        assertEquals("help-remote", help.getData().getQueryParameter("page"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mniAbout));
        String about = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(about, about.contains("Build Num: 1.0 R1"));
    }

    @Test
    public void taskerGetsTheChosenFunctionAsItsSetting() throws Exception {
        startPc(true, null);
        // The Tasker plug-in's edit action, so pairing ends in choosing a setting rather than
        // running a function.
        FindDFActivity activity = requestCode(new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING"));
        enterCode();
        // In this mode the functions screen is started for a result, with request code 0.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, forResult.requestCode);

        DFFunctionsActivity functions = Robolectric.buildActivity(DFFunctionsActivity.class, forResult.intent).setup().get();
        // The tap finishes the screen with RESULT_OK instead of running the function.
        clickFunction(functions, 0, 0);
        assertTrue(functions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(functions).getResultCode());
        Intent result = shadowOf(functions).getResultIntent();
        assertEquals("Run 'Move window to next monitor' on Test PC", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        Bundle setting = result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        // The setting is a Base64 string of a serialized TaskerModel that holds the chosen
        // function and the paired PC with its code.
        TaskerModel tasker = (TaskerModel) ObjectUtils.getObjectFromByteArray(Base64.decode(setting.getString("tasker_setting"), Base64.DEFAULT));
        assertEquals("1", tasker.getFunction().getId());
        assertEquals(pc.lastCode(), tasker.getDisplayFusion().getCode());

        // Passing the result back makes the PC list finish with the same intent, and the PC has
        // run nothing.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        assertEquals(result, shadowOf(activity).getResultIntent());
        assertEquals(0, pc.ran().size());
    }
}
