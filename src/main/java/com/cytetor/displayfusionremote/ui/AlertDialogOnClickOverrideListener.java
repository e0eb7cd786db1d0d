/*
 * Handles the dialog's OK click: it splits the typed "host:port" text, checks the host with a
 * blocking lookup, and builds a model using port 21452 when none is given. It then tries to
 * register the model, and only on success dismisses the dialog. Failures show a toast and keep the
 * dialog open.
 */
package com.cytetor.displayfusionremote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.cytetor.displayfusionremote.networking.Networking;

/**
 * Override the on click so we can keep the dialog open.
 */
public class AlertDialogOnClickOverrideListener implements View.OnClickListener {
    private final Context context;
    private final AlertDialog dialog;
    private final EditText input;
    private final InputMethodManager imm;

    // Public constructor
    public AlertDialogOnClickOverrideListener(final Context context, final AlertDialog dialog,
                                              final EditText input, final InputMethodManager imm) {
        this.context = context;
        this.dialog = dialog;
        this.input = input;
        this.imm = imm;
    } // End AlertDialogOnClickOverrideListener()

    @Override
    public void onClick(final View v) {
        final String[] ip = input.getText().toString().split(":");

        if (ip.length == 0) {
            return;
        } // End if

        // getAddress waits for a background name lookup and returns "" when resolution fails.
        if (Networking.getAddress(ip[0]).length() == 0) {
            Toast.makeText(context, "Invalid Address", Toast.LENGTH_SHORT).show();
            return;
        } // End if
        final String address = ip[0];
        String port = "21452";
        if (ip.length > 1) {
            port = ip[1];
        } // End if
        // The registration call below casts context to FindDFActivity, so this listener must be
        // built with that activity.
        final DisplayFusionModel displayFusion = new DisplayFusionModel(address, port);

        // Try to add it to the list of IP's
        if (!DisplayFusionCommunication.getInstance().addToDisplayFusionAddresses(displayFusion, (FindDFActivity)context, true)) {
            Toast.makeText(context, "Unable to connect", Toast.LENGTH_SHORT).show();
            return;
        } // End if

        dialog.dismiss();
        // toggleSoftInput flips keyboard visibility rather than explicitly hiding it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
    } // End onClick()
} // End AlertDialogOnClickOverrideListener{}
