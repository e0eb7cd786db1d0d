/*
 * Feeds FunctionModel names into a WearableListView. Each row is a fresh ListItemView whose text
 * view shows the function name, and the row's position is stored as its tag. The adapter holds the
 * caller's list by reference, so later changes to that list show up only once the adapter is told
 * to refresh.
 */
package com.cytetor.displayfusionremote.wear.adapters;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.displayfusionremote.R;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.wear.ui.ListItemView;

import java.util.List;

public class FunctionViewAdapter extends WearableListView.Adapter {
  private final Context context;
  private final List<FunctionModel> functions;

  public FunctionViewAdapter(Context ctx, List<FunctionModel> functions) {
    context = ctx;
    this.functions = functions;
  }

  @Override
  public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The parent and viewType are ignored, because every row uses the same ListItemView layout.
    return new WearableListView.ViewHolder(new ListItemView(context));
  }

  @Override
  public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
    ListItemView itemView = (ListItemView) holder.itemView;

    // This relies on ListItemView containing a TextView with id R.id.text; without one, the cast
    // or setText fails.
    TextView name = (TextView) itemView.findViewById(R.id.text);
    name.setText(functions.get(position).getName());
    holder.itemView.setTag(position);
  }

  @Override
  public int getItemCount() {
    return functions.size();
  }
}
