/*
 * Stand-in for the wearable support library's WearableListView, which no registry serves: a
 * vertical RecyclerView (the real, served recyclerview-v7) with the members this app calls. A tap
 * on a row goes to the ClickListener with that row's holder; rows that implement
 * OnCenterProximityListener are told whether they are the row nearest the list's centre.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * Nothing in this stub ever calls this, because it only wires taps on rows; the wearable
         * library's list calls it when the user taps the empty region above its first item.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(final View child) {
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick((ViewHolder) getChildViewHolder(view));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyCenterProximity();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        notifyCenterProximity();
    }

    private void notifyCenterProximity() {
        View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        if (center == null && getChildCount() > 0) {
            center = getChildAt(getChildCount() - 1);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == center) {
                    ((OnCenterProximityListener) child).onCenterPosition(false);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(false);
                }
            }
        }
    }
}
