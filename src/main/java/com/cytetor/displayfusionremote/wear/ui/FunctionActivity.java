/*
 * Shows the functions of the selected group from HandheldData in a wearable list and sends the
 * tapped function through HandheldConnection. It registers itself for data callbacks and redraws
 * the list when a function is added. It closes if the handheld is not connected at creation, or if
 * no functions are present five seconds after a resume while it is still in the foreground.
 * Pausing clears the function list, so each resume waits on fresh data.
 */
package com.cytetor.displayfusionremote.wear.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WearableListView;
import android.widget.Toast;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.wear.adapters.FunctionViewAdapter;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.handheld.HandheldData;

import java.util.TimerTask;

public class FunctionActivity extends Activity implements WearableListView.ClickListener, HandheldData.OnDataReceivedListener
{
    /**
     * Static, so it is shared by every instance; the delayed check in onResume reads it and does
     * nothing once the screen has been paused.
     */
    private static boolean isPaused;
    private WearableListView lstFunctions;
    private FunctionViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.lstFunctions = (WearableListView)findViewById(R.id.lstDisplayFusion);

        HandheldData.getInstance().setupCallbacks(this);

        this.adapter = new FunctionViewAdapter(this, HandheldData.getInstance().getFunctions());

        this.lstFunctions.setAdapter(adapter);

        this.lstFunctions.setClickListener(this);

        // The list and click listener are already set up; without a handheld connection the screen
        // closes at once.
        if (!HandheldConnection.isConnected)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isPaused = false;

        Handler h = new Handler();
        // The Handler is created on the main thread, so the toast and finish run on the UI thread;
        // the TimerTask serves only as a Runnable. The check is not removed on pause, and the
        // static flag stops it from acting instead.
        h.postDelayed(new TimerTask()
        {
            @Override
            public void run()
            {
                // Example: resumed, still zero functions after 5000 ms and not paused, so a toast
                // appears and the screen closes; if paused in the meantime, nothing happens.
                if (HandheldData.getInstance().getFunctions().size() == 0 && !isPaused)
                {
                    Toast.makeText(FunctionActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
                    FunctionActivity.this.finish();
                }
            }
        }, 5000);
    }

    @Override
    protected void onPause()
    {
        isPaused = true;
        // Emptying the list here means the size check after the next resume sees zero until new
        // functions arrive.
        HandheldData.getInstance().getFunctions().clear();
        super.onPause();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder)
    {
        // The item view's tag holds the row's index into the function list, cast to Integer and
        // unboxed for get.
        FunctionModel function = HandheldData.getInstance().getFunctions().get((Integer)viewHolder.itemView.getTag());
        HandheldConnection.executeFunction(function);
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

    }

    @Override
    public void onFunctionAdded()
    {
        // The adapter may only be changed on the UI thread, so the refresh is posted there
        // whatever thread delivers the callback.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                lstFunctions.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
