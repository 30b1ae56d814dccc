/*
 * Binds AppwallItem offers to rows of evromex_appwall_item and forwards each row's click to the
 * listener given at construction. The coins text is round(payout × incentFactor × 100), so a
 * payout of 0.35 with factor 2.0 shows 70. Null entries keep their position but are drawn
 * invisible and do not respond to clicks.
 */
package com.evromex.sdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.sdk.R;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.ui.AppwallActivity;
import com.evromex.sdk.utils.ImageUtils;

import java.util.List;

/**
 * The offer wall's rows: icon, title, task and coins. Null entries are placeholders and show as
 * empty rows.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private final List<AppwallItem> items;
    private final AppwallActivity.OnListFragmentInteractionListener listener;
    /**
     * Multiplier applied to every payout before the ×100 coin scaling, fixed for the adapter's
     * lifetime.
     */
    private final double incentFactor;

    public RecyclerAdapter(List<AppwallItem> items, AppwallActivity.OnListFragmentInteractionListener listener, double incentFactor) {
        this.items = items;
        this.listener = listener;
        this.incentFactor = incentFactor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.evromex_appwall_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppwallItem item = items.get(position);
        // A recycled holder may still carry an earlier item's click listener, so a placeholder row
        // both hides itself and clears that listener. INVISIBLE keeps the row's space, unlike
        // GONE.
        holder.itemView.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
        if (item == null) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getTaskDescription());
        // Same rule as the offer dialog: round(payout x factor x 100).
        holder.coins.setText(String.valueOf((int) Math.round(item.getPayout() * incentFactor * 100)));
        // Every field, the icon included, is set again on each bind, because a holder reused from
        // another position still shows that position's data. An empty icon url leaves the old
        // image in place.
        ImageUtils.loadImage(holder.itemView.getContext(), holder.icon, item.getIcon());
        // Each bind sets a new listener over the one from the holder's previous position. The
        // listener captures the final item bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onListFragmentInteraction(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;
        final TextView coins;

        ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.appwall_item_icon);
            title = (TextView) v.findViewById(R.id.appwall_item_title);
            description = (TextView) v.findViewById(R.id.appwall_task_description);
            coins = (TextView) v.findViewById(R.id.appwall_coins_count);
        }
    }
}
