/*
 * Placeholder card for FindDFActivity that shows a spinner and a searching message, then after 10
 * seconds switches to a refresh button and prompt. newInstance sets whether it starts in the
 * searching state. onCreateView finds the views and then calls setup, so setup and restartSpinner
 * need the view to exist first. The refresh button calls the host activity's refresh and restarts
 * the spinner only when that returns true.
 */
package com.cytetor.displayfusionremote.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.utils.BFLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SearchingDFCard extends Fragment implements View.OnClickListener {

    private ProgressBar prgSearching;
    private TextView txtMessage;
    private Button btnRefresh;
    /**
     * Set by newInstance and restartSpinner; false makes setup go straight to the refresh prompt.
     */
    private boolean isSearching;

    /**
     * Create New Instance
     *
     * @return SearchingDFCard
     */
    public static SearchingDFCard newInstance(boolean isSearching) {
        SearchingDFCard card = new SearchingDFCard();
        card.isSearching = isSearching;

        return card;
    }

    /**
     * On Create View
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_searching_dfcard, container, false);

        btnRefresh = (Button) v.findViewById(R.id.btnRefresh);
        txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        prgSearching = (ProgressBar) v.findViewById(R.id.prgSearching);
        btnRefresh.setOnClickListener(this);
        setup();

        return v;
    }

    /**
     * Setup
     */
    public void setup() {
        if (!isSearching) {
            timeout();
        } else {
            prgSearching.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.INVISIBLE);
            txtMessage.setText("Searching for DisplayFusion ...");

            // One-shot timer: 10000 ms after setup, the card shows the refresh prompt whether or
            // not anything was found.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    // The timer's thread ends after this, its only task
                    t.cancel();
                    try {
                        // getActivity() is null once the fragment is detached; the resulting
                        // exception is caught and logged instead of escaping the timer thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                timeout();
                            }
                        });
                    } catch (Exception ex) {
                        BFLog.write("SearchinfDFCard", "setup", ex);
                    }
                }
            }, new Date(System.currentTimeMillis() + 10000));
        }
    }

    /**
     * Timeout
     */
    private void timeout() {
        txtMessage.setText("Refresh to update your list");
        prgSearching.setVisibility(View.INVISIBLE);
        btnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * On Click
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be FindDFActivity.
        if (((FindDFActivity) getActivity()).refresh()) {
            restartSpinner();
        }
    }

    /**
     * Restart Spinner
     */
    public void restartSpinner() {
        isSearching = true;
        setup();
    }
}
