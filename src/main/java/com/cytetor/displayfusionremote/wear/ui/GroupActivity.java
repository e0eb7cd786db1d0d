/*
 * Lists the groups of the selected DisplayFusion from HandheldData. A tap selects that group
 * through HandheldConnection and opens FunctionActivity. Each resume registers this screen for
 * data callbacks again, redraws the list and closes the screen if not connected. It also posts a
 * five second check that closes the screen with a toast if no groups have arrived. The check is
 * cancelled in onPause, so it only fires while the screen stays in the foreground.
 */
package com.cytetor.displayfusionremote.wear.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WearableListView;
import android.widget.Toast;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.wear.adapters.GroupViewAdapter;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.handheld.HandheldData;

import java.util.TimerTask;

public class GroupActivity extends Activity implements WearableListView.ClickListener, HandheldData.OnDataReceivedListener
{
    private WearableListView lstGroups;
    private GroupViewAdapter adapter;
    /**
     * One handler per activity, so onPause cancels just the delayed checks this screen posted.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.lstGroups = (WearableListView)findViewById(R.id.lstDisplayFusion);

        HandheldData.getInstance().setupCallbacks(this);

        this.adapter = new GroupViewAdapter(this, HandheldData.getInstance().getGroups());

        this.lstGroups.setAdapter(adapter);

        this.lstGroups.setClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered again on resume, since FunctionActivity also calls setupCallbacks with itself
        // while it is open.
        HandheldData.getInstance().setupCallbacks(this);

        // Groups may have changed while the screen was paused, so the list is redrawn.
        this.lstGroups.getAdapter().notifyDataSetChanged();

        if (!HandheldConnection.isConnected)
        {
            finish();
        }

        // After 5000 ms this closes the screen if no groups arrived. It is removed on pause and
        // posted again on the next resume.
        handler.postDelayed(new TimerTask()
        {
            @Override
            public void run()
            {
                if (HandheldData.getInstance().getGroups().size() == 0)
                {
                    Toast.makeText(GroupActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
                    GroupActivity.this.finish();
                }
            }
        }, 5000);
    }

    @Override
    protected void onPause()
    {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed connection check.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder)
    {
        // The tag holds the row index into the group list, whose entries are plain strings.
        String group = HandheldData.getInstance().getGroups().get((Integer)viewHolder.itemView.getTag());

        // The group selection is sent before FunctionActivity is started.
        HandheldConnection.selectGroup(group);

        startActivity(new Intent(this, FunctionActivity.class));
    }

    @Override
    public void onTopEmptyRegionClick()
    {

    }

    @Override
    public void onDisplayFusionAdded()
    {

    }

    @Override
    public void onDisplayFusionUpdated(DisplayFusionModel displayFusion)
    {

    }

    @Override
    public void onGroupAdded()
    {
        // Posted to the UI thread because the adapter may only be changed there.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                lstGroups.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFunctionAdded()
    {

    }
}
