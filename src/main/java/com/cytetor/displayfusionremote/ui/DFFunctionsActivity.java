package com.cytetor.displayfusionremote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.adapters.FunctionModelExpandableListAdapter;
import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.datamodels.TaskerModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;
import com.cytetor.displayfusionremote.common.utils.Functions;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.networking.CommError;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Show a list of functions from the selected DisplayFusion
 */
public class DFFunctionsActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {

    // Private members
    private ExpandableListView listView = null;
    private ExpandableListAdapter functionAdapter = null;
    private LinkedHashMap<String, ArrayList<FunctionModel>> functions = null;

    private DisplayFusionModel selectedDisplayFusion = null;
    private String version = "";
    private boolean isFromTasker = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_display_fusion_functions);

        // Get the extras
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        } // End if
        DisplayFusionModel displayFusion = null;

        try {
            displayFusion = (DisplayFusionModel) bundle.getSerializable(Constants.DISPLAY_FUSION_TAG);
        } catch (final Exception ex) {
            BFLog.write("DisplayFusionFunctions", "onCreate", ex);
        } // End Try

        if (displayFusion == null) {
            finish();
            return;
        } // End if

        isFromTasker = bundle.getBoolean(Constants.TASKER_TAG);

        // Match the display fusion
        for (int i = 0; i < DisplayFusionCommunication.getInstance().getDisplayFusionConnections().size(); i++) {
            if (DisplayFusionCommunication.getInstance().getDisplayFusionConnections().get(i).equals(displayFusion)) {
                selectedDisplayFusion = DisplayFusionCommunication.getInstance()
                        .getDisplayFusionConnections().get(i);
                break;
            } // End if
        } // End for

        // If we didn't find the display fusion
        if (selectedDisplayFusion == null) {
            finish();
            return;
        } // End if

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final Exception ex) {
            BFLog.write("FindDFActivity", "onClick", ex);
        } // End Try

        // List functions
        final CommError error = new CommError();
        functions = DisplayFusionCommunication.getInstance().listFunctions(selectedDisplayFusion, version, error);

        if (error.isError) {
            checkErrors(error);
            return;
        } // End if

        // Get the list view
        listView = (ExpandableListView) findViewById(R.id.lstFunctions);
        functionAdapter = new FunctionModelExpandableListAdapter(this, new ArrayList<String>(functions.keySet()),
                functions);
        listView.setAdapter(functionAdapter);
        listView.setOnChildClickListener(this);
    } // End onCreate()

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    } // End onStart()

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    } // End onStop()

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v,
                                final int groupPosition, final int childPosition, final long id) {
        FunctionModel function = null;
        try {
            function = (FunctionModel) functionAdapter.getChild(groupPosition, childPosition);

            if (function == null) {
                return false;
            } // End if
        } catch (final Exception e) {
            BFLog.write("DisplayFusionFunctions", "onChildClick", e);
        } // End Try

        if (isFromTasker) {
            // Send the intent to tasker
            taskerSettingSendIntent(function);
        } else {
            executeFunction(function);
        } // End if

        return true;
    } // End onChildClick()

    /***
     * Run the function on the given display fusion
     *
     * @param function we are running
     */
    private void executeFunction(final FunctionModel function) {
        final CommError error = new CommError();
        DisplayFusionCommunication.getInstance().executeFunction(selectedDisplayFusion, function, version, error);

        if (error.isError) {
            checkErrors(error);
            return;
        } // End if
        Toast.makeText(this, "Function ran successfully", Toast.LENGTH_SHORT).show();
    } // End executeFunction

    /**
     * Send the Tasker Plugin setting
     *
     * @param function The model to be a setting.
     */
    private void taskerSettingSendIntent(final FunctionModel function) {
        final TaskerModel tasker = new TaskerModel(selectedDisplayFusion, function);
        String taskerSetting = "";

        // Get as a byte array
        try {
            taskerSetting = Base64.encodeToString(ObjectUtils.getByteArrayFromObject(tasker), Base64.DEFAULT);
        } catch (final Exception ex) {
            BFLog.write("DFFunctionsActivity", "taskerSettingSendIntent", ex);
        } // End Try

        // Store the setting to hand back to Tasker
        final Bundle resultBundle = new Bundle();
        resultBundle.putString(Constants.TASKER_TAG, taskerSetting);

        // Prepare the intent
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", "Run '" + function.getName() + "' on "
                + selectedDisplayFusion.getName());

        // Return the intent with the results
        setResult(Activity.RESULT_OK, resultIntent);
        // Finish the activity
        finish();
    } // End taskerSettingSendIntent()

    /*
     * MENU STUFF
     */

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.display_fusion_functions, menu);
        return true;
    } // End onCreateOptionsMenu()

    /**
     * Handle select (click) on a menu item on the menu bar.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        CommError error;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.mniRefresh:
                // List functions
                error = new CommError();
                functions = DisplayFusionCommunication.getInstance().listFunctions(selectedDisplayFusion, version,
                        error);

                if (error.isError) {
                    checkErrors(error);
                    break;
                } // End if

                // Rebuild the list adapter
                functionAdapter = new FunctionModelExpandableListAdapter(this,
                        new ArrayList<String>(functions.keySet()), functions);
                listView.setAdapter(functionAdapter);
                break;
            case R.id.mniHelp:
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.help.example/Data/Link/?id=101&page=help-remote"));
                startActivity(browserIntent);
                break;
            case R.id.mniAbout:
                // Show a dialog with the build info.
                Functions.showBuildInfoDialog(this);
                break;
            default:
                break;
        } // End switch
        return super.onOptionsItemSelected(item);
    } // End onOptionsItemSelected()

    /**
     * Check for any type of errors and handle them
     *
     * @param error object.
     */
    private void checkErrors(final CommError error) {
        if (error.getError().equals("426")) {
            // Upgrade is required
            showErrorMessage("You are running an older version of DisplayFusion Remote. "
                    + "Please upgrade your app to communicate with DisplayFusion.");
        } else if (error.getError().equals("401")) {
            // Code is wrong
            showErrorMessage("Your code appears to be invalid. Please re-enter your code.");
            selectedDisplayFusion.setCode("");
        } else {
            Toast.makeText(this, "Unable to connect", Toast.LENGTH_SHORT).show();
            finish();
        } // End if
    } // End checkErrors()

    /**
     * Show the error dialog
     *
     * @param message to be shown
     */
    private void showErrorMessage(final String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        finish();
                    } // End onClick()
                }).show();
    } // End showErrorMessage()
} // End DFFunctionsActivity{}
