/*
 * Lists group names, given as plain strings, in a WearableListView. The string itself is the row
 * text, shown through the ListItemView's R.id.text view. Each row's position is stored as its view
 * tag. The list is kept by reference, so later changes to it appear after the adapter is notified.
 */
package com.cytetor.displayfusionremote.wear.adapters;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.wear.ui.ListItemView;

import java.util.List;

public class GroupViewAdapter extends WearableListView.Adapter {
  private final Context context;
  private final List<String> groups;

  public GroupViewAdapter(Context ctx, List<String> groups) {
    context = ctx;
    this.groups = groups;
  }

  @Override
  public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new WearableListView.ViewHolder(new ListItemView(context));
  }

  @Override
  public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
    ListItemView itemView = (ListItemView) holder.itemView;

    TextView name = ((TextView) itemView.findViewById(R.id.text));
    // An out-of-range position throws here, so the position must stay below getItemCount.
    name.setText(groups.get(position));
    holder.itemView.setTag(position);
  }

  @Override
  public int getItemCount() {
    return groups.size();
  }
}
