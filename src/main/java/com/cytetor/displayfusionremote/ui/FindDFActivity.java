/*
 * Shows the DisplayFusion connections held by the DisplayFusionCommunication singleton in a list,
 * and lets the user refresh, add an address, delete entries, or open help and build info. The
 * first creation in a process loads saved connections and starts a network search. Results come
 * back through DisplayFusionFound, which removes the SearchingDFCard placeholder, pushes the entry
 * to the wearable, saves and re-sorts. refresh clears the list and, 500 ms later, runs the search
 * on the UI thread, with isRefreshing blocking overlapping refreshes. The static isFirstRun and
 * isShowingKeyboard flags are shared by every instance of the activity.
 */
package com.cytetor.displayfusionremote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.adapters.DisplayFusionModelListAdapter;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.utils.Functions;
import com.cytetor.displayfusionremote.events.DisplayFusionFoundEvent;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.networking.Networking;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindDFActivity extends AppCompatActivity implements DisplayFusionFoundEvent, DisplayFusionModelListAdapter.OnDeleteClickedListener {

    /**
     * Static, so it survives activity recreation: only the first onCreate in the process loads and
     * searches, and onResume then clears it so later resumes re-sort instead.
     */
    private static boolean isFirstRun = true;
    /**
     * Records whether showKeyboard toggled the soft keyboard on, so hideKeyboard only toggles when
     * there is something to undo; shared by all instances.
     */
    private static boolean isShowingKeyboard = false;

    /**
     * Set when this activity adds a SearchingDFCard and reset to null when DisplayFusionFound
     * removes it.
     */
    private Fragment searchingFragment = null;
    /**
     * True from the start of refresh until refreshWorker runs, so repeated refresh calls in that
     * window return false and do nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Set in onCreate from the launching intent's action and handed to the adapter.
     */
    private boolean isFromTasker = false;

    /**
     * DisplayFusion Adapter
     */
    private DisplayFusionModelListAdapter displayFusionListAdapter = null;

    /**
     * Initialize the view
     * @param savedInstanceState Bundle
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Forces AsyncTask to be loaded on the main thread
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignore) {
        }
        super.onCreate(savedInstanceState);
        // Must run before any getInstance() call in this activity, since everything below reads
        // the singleton.
        DisplayFusionCommunication.createInstance(this);
        // Case-insensitive match on the plug-in edit-setting action; a null action gives false
        // rather than an exception because the constant string is the receiver.
        isFromTasker = "com.twofortyfouram.locale.intent.action.EDIT_SETTING".equalsIgnoreCase(getIntent().getAction());

        setContentView(R.layout.activity_search_display_fusions);

        // Creates the list of possible display fusion connections
        ListView lstDisplayFusion = (ListView)findViewById(R.id.lstDisplayFusions);
        // The adapter is given the singleton's connection list itself; removeAdapterItem edits
        // that list directly and then only notifies the adapter.
        displayFusionListAdapter = new DisplayFusionModelListAdapter(this, R.layout.fragment_display_fusion_card, DisplayFusionCommunication.getInstance().getDisplayFusionConnections(), isFromTasker);
        lstDisplayFusion.setAdapter(displayFusionListAdapter);

        // Only on the first creation in the process; a recreated activity shows the list the
        // singleton already holds, without reloading or searching.
        if (isFirstRun) {
            // Loads the connected display fusions
            DisplayFusionCommunication.getInstance().load(this, this);

            // Searches for other sources
            if (Networking.isConnectedToNetwork(this)) {
                // Passes null where refreshWorker passes the other-subnet list; when offline, only
                // the saved connections are loaded.
                DisplayFusionCommunication.getInstance().search(this, this, null);
            }

            // The placeholder appears only if the list is still empty after load;
            // DisplayFusionFound removes it when a result arrives.
            if (searchingFragment == null && DisplayFusionCommunication.getInstance().getDisplayFusionConnections().size() == 0) {
                searchingFragment = SearchingDFCard.newInstance(true);
                getSupportFragmentManager().beginTransaction().add(R.id.searchDisplayFusion, searchingFragment).commit();
            }
        }
    }

    /**
     * Creates the menu options
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_display_fusions, menu);
        return true;
    }

    /**
     * Menu On Options Item Selected
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The ids are checked by separate ifs, and every branch still falls through to the
        // superclass call at the end.
        if (id == R.id.mniRefresh) {
            refresh();
        }

        if (id == R.id.mniAddIP) {
            final EditText input = new EditText(this);
            input.setSingleLine();
            // Shown before the dialog; both buttons call hideKeyboard, and onPause does too if the
            // activity leaves first.
            showKeyboard();

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Enter an address:")
                    .setView(input)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Runs only when the button listener is not replaced below, which happens
                        // when no input method service is available.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();

            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without an input method service, the override is skipped and the builder's OK
            // handler, which only hides the keyboard, stays in place.
            if (imm == null) {
                return super.onOptionsItemSelected(item);
            }

            // getButton returns the button only after show(), hence this order; setting the
            // listener on the button itself bypasses the dialog's automatic dismiss, leaving what
            // happens on OK to AlertDialogOnClickOverrideListener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AlertDialogOnClickOverrideListener(this, dialog, input, imm));
        }

        if (id == R.id.mniHelp) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.remote-vendor.example/Data/Link/?id=101&page=help-remote"));
            startActivity(browserIntent);
        }

        if (id == R.id.mniAbout) {
            Functions.showBuildInfoDialog(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh Display Fusions
     */
    public boolean refresh() {
        // Returns true only when a refresh was scheduled, and false when one is already pending or
        // there is no network; SearchingDFCard uses this to decide whether to restart its spinner.
        boolean refreshed = false;
        if (!isRefreshing) {
            isRefreshing = true;
            if (Networking.isConnectedToNetwork(this)) {
                // An attached card is reused by restarting its spinner rather than adding a second
                // one.
                if (searchingFragment == null) {
                    searchingFragment = SearchingDFCard.newInstance(true);

                    getSupportFragmentManager().beginTransaction().add(R.id.searchDisplayFusion, searchingFragment).commit();
                } else {
                    ((SearchingDFCard)searchingFragment).restartSpinner();
                }

                // Collected before the adapter is emptied and carried into the delayed search.
                final List<DisplayFusionModel> otherDisplayFusions = DisplayFusionCommunication.getInstance().getDisplayFusionsOnOtherSubnet(this);
                displayFusionListAdapter.clear();

                // A refresh at time T runs refreshWorker at T+500 ms; the hop back with
                // runOnUiThread is needed because the task runs on the timer's own thread, while
                // the adapter and views belong to the UI thread.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        // The timer's thread ends after this, its only task
                        t.cancel();
                        FindDFActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                refreshWorker(otherDisplayFusions);
                            }
                        });
                    }
                }, new Date(System.currentTimeMillis() + 500));

                refreshed = true;
            } else {
                // No work was scheduled, so the guard is released at once and the user is offered
                // the Wi-Fi settings screen.
                isRefreshing = false;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.open_network_settings)
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .show();
            }
        }

        return refreshed;
    }

    // Starts the actual refresh process
    private void refreshWorker(List<DisplayFusionModel> otherDisplayFusions) {
        // Unlike onCreate, the search receives the other-subnet entries collected in refresh.
        DisplayFusionCommunication.getInstance().search(this, this, otherDisplayFusions);
        // Cleared as soon as search returns, which re-enables refresh.
        isRefreshing = false;
    }

    /**
     * On Start
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On Pause
     */
    @Override
    public void onPause() {
        // Saves through the singleton on every pause, and hides the keyboard so the static flag is
        // not left set for the next instance.
        DisplayFusionCommunication.getInstance().saveConnectedDisplayFusionsOnly(this);
        hideKeyboard();
        super.onPause();
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume after the first-run onCreate only clears the flag; every later resume
        // re-sorts the list.
        if (isFirstRun) {
            isFirstRun = false;
        } else {
            if (displayFusionListAdapter != null) {
                // A new DisplayFusionModel is the argument to sort here, while DisplayFusionFound
                // passes the found model.
                displayFusionListAdapter.sort(new DisplayFusionModel());
                displayFusionListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Display Fusion Found Event
     * @param displayFusion DisplayFusion
     */
    @Override
    public void DisplayFusionFound(DisplayFusionModel displayFusion, boolean isManual) {
        // Any result, manual or not, removes the placeholder card.
        if (searchingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(searchingFragment).commit();
            searchingFragment = null;
        }

        // Only entries with a non-empty code go to the wearable, the same filter
        // sendConnectedDisplayFusionsToWearable applies.
        if (displayFusion.getCode().length() > 0) {
            DisplayFusionCommunication.getInstance().getWearableConnection().sendSingleDisplayFusionToWearable(displayFusion);
            DisplayFusionCommunication.getInstance().getWearableConnection().informWearableAppIsRunning();
        }

        DisplayFusionCommunication.getInstance().saveConnectedDisplayFusionsOnly(this);
        displayFusionListAdapter.notifyDataSetChanged();
        displayFusionListAdapter.sort(displayFusion);

        // A manual result is connected to immediately; results found by searching just appear in
        // the list.
        if (isManual) {
            displayFusionListAdapter.connect(displayFusion);
        }
    }

    /**
     * On Delete Clicked
     * @param displayFusion DisplayFusionModel
     */
    @Override
    public void onDeleteClicked(final DisplayFusionModel displayFusion) {
        // Removal happens only on Yes; No just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure you want to remove " + displayFusion.getName() + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeAdapterItem(displayFusion);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // Remove Adapter from List
    private void removeAdapterItem(DisplayFusionModel displayFusion) {
        // Removes the entry from the singleton list, saves, redraws, and then resends the whole
        // filtered list to the wearable.
        DisplayFusionCommunication.getInstance().getDisplayFusionConnections().remove(displayFusion);
        DisplayFusionCommunication.getInstance().saveConnectedDisplayFusionsOnly(this);
        displayFusionListAdapter.notifyDataSetChanged();
        DisplayFusionCommunication.getInstance().getWearableConnection().sendConnectedDisplayFusionsToWearable();

        // Once the last entry is gone, a card built with isSearching false shows the refresh
        // prompt at once instead of a spinner.
        if (displayFusionListAdapter.getCount() <= 0) {
            searchingFragment = SearchingDFCard.newInstance(false);
            getSupportFragmentManager().beginTransaction().add(R.id.searchDisplayFusion, searchingFragment).commit();
        }
    }

    /**
     * On Activity Result, passes an OK result for request 0 back to the caller and finishes
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes or results are ignored, and the activity stays open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Show Keyboard
     */
    private void showKeyboard() {
        // toggleSoftInput flips the keyboard state, so the flag keeps a second call from hiding it
        // again; on an exception the flag is left unchanged.
        if (!isShowingKeyboard) {
            try {
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                isShowingKeyboard = true;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Hide Keyboard
     */
    private void hideKeyboard() {
        // Toggles only when showKeyboard set the flag, so a keyboard this activity never opened is
        // not toggled on.
        if (isShowingKeyboard) {
            try {
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                isShowingKeyboard = false;
            } catch (Exception ignore) {
            }
        }
    }
}
