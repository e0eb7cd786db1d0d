/*
 * Entry screen listing the DisplayFusion instances known to HandheldData; tapping one selects it
 * through HandheldConnection and opens GroupActivity. On each resume it registers for data
 * callbacks again, asks the handheld for the DisplayFusion list, tells the phone the app is
 * running and redraws. An instructions text stays visible while the list is empty and is hidden
 * once an entry exists. This is checked at creation and on every add or update callback.
 */
package com.cytetor.displayfusionremote.wear.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.wear.adapters.DisplayFusionViewAdapter;
import com.cytetor.displayfusionremote.wear.handheld.HandheldConnection;
import com.cytetor.displayfusionremote.wear.handheld.HandheldData;

public class MainActivity extends Activity implements WearableListView.ClickListener, HandheldData.OnDataReceivedListener
{
    private WearableListView lstDisplayFusion;
    private DisplayFusionViewAdapter adapter;
    private TextView txtInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.lstDisplayFusion = (WearableListView)findViewById(R.id.lstDisplayFusion);
        this.txtInstructions = (TextView)findViewById(R.id.txtInstructions);
        // Shown by default and hidden below only when entries are already present.
        this.txtInstructions.setVisibility(View.VISIBLE);

        HandheldData.getInstance().setupCallbacks(this);

        this.adapter = new DisplayFusionViewAdapter(this, HandheldData.getInstance().getDisplayFusions());

        this.lstDisplayFusion.setAdapter(adapter);

        this.lstDisplayFusion.setClickListener(this);

        if (HandheldData.getInstance().getDisplayFusions().size() > 0)
        {
            this.txtInstructions.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered again because GroupActivity and FunctionActivity call setupCallbacks with
        // themselves while they are open.
        HandheldData.getInstance().setupCallbacks(this);

        // Sent on every resume, not only at creation, so the list is requested again after
        // returning from the other screens.
        HandheldConnection.requestDisplayFusions();

        HandheldConnection.informPhoneAppIsRunning();

        this.lstDisplayFusion.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onTopEmptyRegionClick()
    {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder)
    {
        // The tag holds the row index into the DisplayFusion list.
        DisplayFusionModel displayFusion = HandheldData.getInstance().getDisplayFusions().get((Integer)viewHolder.itemView.getTag());

        HandheldConnection.selectDisplayFusion(displayFusion);

        startActivity(new Intent(this, GroupActivity.class));
    }

    @Override
    public void onDisplayFusionAdded()
    {
        // Visibility and the adapter may only be changed on the UI thread, so the work is posted
        // there. Example: an empty list shows the instructions; with one entry they are hidden.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (HandheldData.getInstance().getDisplayFusions().size() == 0)
                {
                    txtInstructions.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtInstructions.setVisibility(View.INVISIBLE);
                }

                lstDisplayFusion.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDisplayFusionUpdated(DisplayFusionModel displayFusion)
    {
        // An update is handled the same as an add: the instructions' visibility is checked again
        // and the list is redrawn.
        onDisplayFusionAdded();
    }

    @Override
    public void onGroupAdded()
    {

    }

    @Override
    public void onFunctionAdded()
    {

    }
}
