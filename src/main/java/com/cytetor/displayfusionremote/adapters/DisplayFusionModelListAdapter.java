/*
 * Binds a list of DisplayFusion models to card views and drives the connect flow from each card.
 * getView fills each card and tags its connect button and delete icon with the card's model, so
 * one shared click listener can tell which model was tapped. A connect tap asks for a numeric code
 * when none is saved. codeEntered then re-sorts the list, notifies the wearable and opens the
 * functions screen. The host context must be an Activity that implements OnDeleteClickedListener.
 */
package com.cytetor.displayfusionremote.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;
import com.cytetor.displayfusionremote.networking.CommError;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.ui.DFFunctionsActivity;

import java.util.Collections;
import java.util.List;

public class DisplayFusionModelListAdapter extends ArrayAdapter<DisplayFusionModel> {

    public interface OnDeleteClickedListener {
        void onDeleteClicked(DisplayFusionModel removeItem);
    }

    private final Context context;
    private final List<DisplayFusionModel> displayFusions;
    private final int resource;
    private OnDeleteClickedListener deleteClicked;
    /**
     * Set by the constructor; codeEntered sends it as an extra and uses it to choose
     * startActivityForResult.
     */
    private boolean isFromTasker = false;

    /**
     * Sorts the given list in place, and it is the same list the superclass shows. Models with a
     * saved code come first in name order, followed by models without one.
     */
    public DisplayFusionModelListAdapter(Context context, int resource, List<DisplayFusionModel> displayFusionModelList, boolean isFromTasker) {
        super(context, resource, displayFusionModelList);
        this.context = context;
        this.displayFusions = displayFusionModelList;
        this.resource = resource;
        // A context that does not implement OnDeleteClickedListener throws ClassCastException
        // here.
        this.deleteClicked = ((OnDeleteClickedListener) context);

        // Sort!
        Collections.sort(displayFusions);
        this.isFromTasker = isFromTasker;
    }

    /**
     * Builds a fresh, unattached card for the model's index and clicks its button, so a connect
     * runs the same flow as a real tap. A model not in the list is only logged.
     */
    public void connect(DisplayFusionModel displayFusion){
        try {
            if (!displayFusions.contains(displayFusion)) throw new Exception("DisplayFusion is NULL");

            //Perform the click action
            View view = getView(displayFusions.indexOf(displayFusion), null, null);
            view.findViewById(R.id.btnConnect).performClick();
        }
        catch(Exception ex){
            BFLog.write("DisplayFusionModelListAdapter", "connect", ex);
        }
    }

    /**
     *  onClickListener so we can handle click event
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                switch (view.getId()) {
                    case R.id.btnConnect: {
                        final DisplayFusionModel displayFusion = (DisplayFusionModel) view.getTag();

                        // Look up the stored connection for this display fusion model
                        final DisplayFusionModel activatedDisplayFusion = DisplayFusionCommunication.getInstance().getDisplayFusionConnections().get(DisplayFusionCommunication.getInstance().getDisplayFusionConnections().indexOf(displayFusion));
                        // The tagged model matches the stored connection through equals, which
                        // compares the address without slashes and the port. The code is therefore
                        // read from and written to the stored instance, not the card's.
                        if (activatedDisplayFusion == null) throw new Exception("DisplayFusion is NULL");

                        // The app's versionName goes with the code request; if it can't be read,
                        // the failure is logged and an empty string is sent.
                        String version = "";
                        try {
                            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (Exception ex) {
                            BFLog.write("FindDFActivity", "onClick", ex);
                        }

                        // If we don't have a saved code, we need to request one
                        if (activatedDisplayFusion.getCode().length() == 0) {
                            CommError commError = new CommError();
                            DisplayFusionCommunication.getInstance().requestCode(activatedDisplayFusion, version, commError);

                            String promptStr = "Enter your code:";
                            if (commError.isError) {
                                // Error "426" shows an older-version notice, and the break leaves
                                // the case with no prompt and no connect. Error "popup" only
                                // prefixes the prompt text.
                                if (commError.getError().equals("426")) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("DisplayFusion Remote")
                                            .setMessage(context.getString(R.string.older_version))
                                            .setPositiveButton("OK", null)
                                            .show();
                                    break;
                                } else if (commError.getError().equals("popup"))
                                    promptStr = "Security code popups are disabled on this computer.\n\n" + promptStr;
                            }

                            final EditText input = new EditText(context);
                            // Only the connect button reaches this case, so the tapped view is
                            // that Button, and the delete icon is found through its parent card.
                            final Button connect = (Button) view;
                            final ImageView imgDelete = (ImageView) ((View) view.getParent()).findViewById(R.id.imgDelete);

                            // Set the input to a digit input and show the keyboard
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                // The keyboard is force-toggled before the dialog shows, and
                                // toggled again by whichever dialog button closes it.
                                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                            // Show a "request code" dialog
                            new AlertDialog.Builder(context).setTitle("DisplayFusion Remote")
                                    .setMessage(promptStr)
                                    .setView(input)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // Stores the typed digits on the stored connection,
                                        // switches the card to its connected state, then continues
                                        // through codeEntered.
                                        public void onClick(DialogInterface dialog, int which) {
                                            connect.setText("Connect");
                                            activatedDisplayFusion.setCode(input.getText().toString());
                                            imgDelete.setVisibility(View.VISIBLE);
                                            codeEntered(activatedDisplayFusion);
                                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Keeps the code empty, so the card still offers
                                            // Request Code on its next bind.
                                            activatedDisplayFusion.setCode("");
                                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                                        }
                                    })
                                    .show();

                        }

                        // If we already have a code, connect right away
                        if (activatedDisplayFusion.getCode().length() != 0)
                            codeEntered(activatedDisplayFusion);
                        // show returns at once, so after a code request the check above still
                        // finds the code empty and connecting waits for OK. A saved code connects
                        // directly.
                        break;
                    }

                    case R.id.imgDelete: {
                        deleteClicked.onDeleteClicked((DisplayFusionModel) view.getTag());
                        break;
                    }
                }
            }
            catch (Exception ex){
                // Any exception from either branch is logged, and the tap has no further effect.
                BFLog.write("DisplayFusionModelAdapter", "onClick", ex);
            }
        }
    };

    /**
     * ArrayAdapter.sort takes a Comparator, and the model is one whose compare calls compareTo.
     * The list is re-sorted now that this model has a code.
     */
    private void codeEntered(DisplayFusionModel displayFusion) {
        // Sort the list
        sort(displayFusion);

        // Update the display
        notifyDataSetChanged();

        // Notify the wearable
        DisplayFusionCommunication.getInstance().getWearableConnection().sendSingleDisplayFusionToWearable(displayFusion);
        DisplayFusionCommunication.getInstance().getWearableConnection().informWearableAppIsRunning();

        //Create an intent, but don't launch it
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, DFFunctionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.DISPLAY_FUSION_TAG, displayFusion);
        bundle.putSerializable(Constants.TASKER_TAG, isFromTasker);
        // For Tasker, the functions screen is started for a result with request code 0; otherwise
        // it is started plainly.
        intent.putExtras(bundle);

        //Now launch the intent
        if (isFromTasker)
            activity.startActivityForResult(intent, 0);
        else
            activity.startActivity(intent);
    }

    /**
     * Every field below is reset on each call, delete visibility included, so a recycled card
     * keeps no values from an earlier position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater;
        if (view == null) {
            layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.fragment_display_fusion_card, null);
        }

        // Set up the individual display fusion card
        final DisplayFusionModel displayFusion = displayFusions.get(position);
        TextView txtComputerName = (TextView) view.findViewById(R.id.txtComputerName);
        TextView txtIP = (TextView) view.findViewById(R.id.txtIP);
        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        Button btnConnect = (Button) view.findViewById(R.id.btnConnect);
        ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

        txtComputerName.setText(displayFusion.getName());
        txtIP.setText(displayFusion.getAddress() + (displayFusion.isCustomPort() ? ":" + displayFusion.getPort() : ""));
        txtVersion.setText(displayFusion.getVersion());

        // Set up the button (set to Request Code if there is no code already)
        if (displayFusion.getCode().length() > 0) {
            // Without a code the card offers Request Code, and INVISIBLE hides the delete icon
            // while keeping its space.
            btnConnect.setText("Connect");
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            btnConnect.setText("Request Code");
            imgDelete.setVisibility(View.INVISIBLE);
        }

        // Set callbacks
        btnConnect.setOnClickListener(clickListener);
        imgDelete.setOnClickListener(clickListener);
        btnConnect.setTag(displayFusion);
        imgDelete.setTag(displayFusion);

        return view;
    }

}
