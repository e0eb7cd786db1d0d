/*
 * List row that inflates a text and an image and fades them as the wearable list scrolls. The
 * centered row is drawn fully opaque and other rows at 40 percent opacity, both at 90 percent
 * scale; the animate flag is not used.
 */
package com.cytetor.displayfusionremote.wear.ui;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;

public class ListItemView extends LinearLayout implements WearableListView.OnCenterProximityListener
{
    private final TextView text;
    private final ImageView image;

    public ListItemView(Context context)
    {
        super(context);
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        View.inflate(context, R.layout.list_item_view, this);
        text = (TextView)findViewById(R.id.text);
        image = (ImageView)findViewById(R.id.image);
    }

    @Override
    public void onCenterPosition(boolean animate)
    {
        image.animate().scaleX(0.9f).scaleY(0.9f).alpha(1f);
        text.animate().scaleX(0.9f).scaleY(0.9f).alpha(1f);
    }

    @Override
    public void onNonCenterPosition(boolean b)
    {
        // Only the alpha differs from onCenterPosition; the scale stays 0.9 in both states.
        image.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.4f);
        text.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.4f);
    }
}
