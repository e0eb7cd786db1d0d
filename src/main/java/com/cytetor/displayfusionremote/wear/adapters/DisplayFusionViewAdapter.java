package com.cytetor.displayfusionremote.wear.adapters;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.wear.ui.ListItemView;

import java.util.List;

/**
 * This adapter manages the views for all DisplayFusions that the current phone has.
 */
public class DisplayFusionViewAdapter extends WearableListView.Adapter {
  private final Context context;
  /**
   * The list is kept as passed in, not copied, so later changes to it show here once the view is
   * refreshed.
   */
  private List<DisplayFusionModel> displayFusions;

  /**
   * Creating the DisplayFusion Adapter with the list of DisplayFusions that the phone has connected to
   *
   * @param ctx Context used to create the item views.
   * @param displayFusions Collection of DisplayFusionModel.
   */
  public DisplayFusionViewAdapter(Context ctx, List<DisplayFusionModel> displayFusions) {
    context = ctx;
    this.displayFusions = displayFusions;
  }

  @Override
  public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Item views are built from the constructor's context; the parent is not used.
    return new WearableListView.ViewHolder(new ListItemView(context));
  }

  @Override
  public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
    ListItemView itemView = (ListItemView) holder.itemView;

    TextView name = ((TextView) itemView.findViewById(R.id.text));
    name.setText(displayFusions.get(position).getName());
    // The row's position is stored as the view's tag so the index into the list can be read back
    // from the view alone.
    holder.itemView.setTag(position);
  }

  @Override
  public int getItemCount() {
    return displayFusions.size();
  }
}
