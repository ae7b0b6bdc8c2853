/*
 * Backs the home grid with a list of LauncherItem tiles and an optional footer view after them.
 * Tiles change through setItems, addItem, updateItem and removeItem, each of which sends the
 * matching RecyclerView notice, and moveItem also stores the new app order through PositionStore.
 * There are three view types: ordinary tiles, the "+" tile, whose one view is reused while free,
 * and the footer, which a grid span lookup stretches across the row.
 */
package com.seltatra.hide.home.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltatra.hide.bean.AddGuestItem;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.util.PositionStore;
import com.tencent.mmn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home grid: one tile per item, then the footer view (if any) across the whole row. The "+"
 * tile's view is made here, so it can be handed out before the grid is laid out.
 */
public class GuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_FOOTER = 2;

    public final Context context;
    public final MainActivity.ItemActionListener listener;
    /**
     * Only the tiles; the footer isn't stored here but is taken to sit at position items.size().
     */
    private final List<LauncherItem> items = new ArrayList<>();
    private View footerView;
    /**
     * Made lazily by getAddButtonView and kept for the adapter's life.
     */
    private View addButtonView;

    public GuestAdapter(Context context, MainActivity.ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static class GuestViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView hidden;
        public final View error;

        public GuestViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.guest_icon);
            name = itemView.findViewById(R.id.guest_name);
            hidden = itemView.findViewById(R.id.isHiden);
            error = itemView.findViewById(R.id.guest_error);
        }
    }

    /**
     * Returns the live list, so changes made through it reach the grid only after refresh.
     */
    public List<LauncherItem> getItems() {
        return items;
    }

    public void setItems(List<LauncherItem> newItems) {
        // The entries are copied, so later changes to newItems don't touch the grid.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * A new app goes before the "+" tile.
     */
    public void addItem(AppInfo item) {
        // Example: with [A, B, +] the loop stops at 2 and the result is [A, B, new, +]. With no
        // "+" tile, the index stays at size() and the app is appended.
        int index = items.size();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AddGuestItem) {
                index = i;
                break;
            }
        }
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void removeItem(LauncherItem item) {
        // indexOf matches through equals, so only an equal tile is removed; an unknown tile
        // changes nothing.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Replaces the tile of the same app.
     */
    public void updateItem(AppInfo item) {
        // Matches by package only and replaces just the first such tile; if none matches, nothing
        // changes.
        for (int i = 0; i < items.size(); i++) {
            LauncherItem old = items.get(i);
            if (old instanceof AppInfo && ((AppInfo) old).getPackageName().equals(item.getPackageName())) {
                items.set(i, item);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public List<LauncherItem> findItems(String pkgName, int type) {
        List<LauncherItem> found = new ArrayList<>();
        for (LauncherItem item : items) {
            if (item instanceof AppInfo && ((AppInfo) item).getPackageName().equals(pkgName)
                    && ((AppInfo) item).getType() == type) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The new order of the apps is stored, so the next load keeps it.
     */
    public void moveItem(int from, int to) {
        // Positions outside the tiles, including the footer's, are ignored.
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        // Example: [A, B, C] with from 0 and to 2: removing A leaves [B, C], and inserting at 2
        // gives [B, C, A].
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
        // Only app packages are saved, so the places of fixed and action tiles are not stored.
        List<String> order = new ArrayList<>();
        for (LauncherItem item : items) {
            if (item instanceof AppInfo) {
                order.add(((AppInfo) item).getPackageName());
            }
        }
        PositionStore.saveGuestOrder(order);
    }

    public void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public View getAddButtonView() {
        if (addButtonView == null) {
            // Inflated without a parent, so the view can be handed out before the grid exists.
            addButtonView = LayoutInflater.from(context).inflate(R.layout.item_guest, null, false);
        }
        return addButtonView;
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // This position only exists when a footer is set, since getItemCount adds one for it.
        if (position == items.size()) {
            return TYPE_FOOTER;
        }
        return items.get(position) instanceof AddGuestItem ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The lookup is set only when the RecyclerView already has a GridLayoutManager as the
        // adapter attaches: the footer then takes the full span and every tile one column.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Every footer holder wraps the same single footer view.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        // getAddButtonView runs first, so addButtonView is set by now. The shared view is used
        // only while it has no parent; otherwise a fresh "+" view is inflated.
        if (viewType == TYPE_ADD && getAddButtonView().getParent() == null) {
            return new GuestViewHolder(addButtonView);
        }
        return new GuestViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guest, parent, false));
    }

    /**
     * An imported app's tile dims and shows the error mark while the app is in an error state, and
     * enables the isHiden badge while the phone holds no copy of the app.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The footer holder has nothing to bind.
        if (!(viewHolder instanceof GuestViewHolder)) {
            return;
        }
        GuestViewHolder holder = (GuestViewHolder) viewHolder;
        final LauncherItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getName());
        // Fixed, action and ad tiles are neither in error nor hidden, since both flags need an
        // AppInfo.
        boolean error = item instanceof AppInfo && ((AppInfo) item).hasStateError();
        boolean hidden = item instanceof AppInfo && !isOnPhone(((AppInfo) item).getPackageName());
        holder.icon.setAlpha(error ? 0.5f : 1f);
        holder.error.setVisibility(error ? View.VISIBLE : View.GONE);
        holder.hidden.setEnabled(hidden);
        holder.hidden.setVisibility(hidden ? View.VISIBLE : View.GONE);
        // Every tile reports action 0 with its item and the tapped view. The listener is set again
        // on each bind, so it always holds the item now shown.
        holder.itemView.setOnClickListener(v -> listener.onItemAction(0, item, v));
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException means the phone has no
     * copy. This runs for every app tile on each bind.
     */
    private boolean isOnPhone(String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
