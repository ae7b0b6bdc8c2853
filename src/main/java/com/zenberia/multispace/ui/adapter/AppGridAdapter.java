/*
 * Keeps its own copy of the list that updateList receives and draws each cell with a
 * LauncherItemView. Each view is tagged with whether it is the add symbol. Long presses only work
 * if the grid registers this adapter as its long-click listener and is a DragGridView, since
 * onItemLongClick casts the parent to that type.
 */
package com.zenberia.multispace.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zenberia.multispace.R;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.ui.widget.LauncherItemView;

import java.util.ArrayList;
import java.util.List;

/** The home grid's cells; a long press on a clone starts a drag. */
public class AppGridAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener {

    private final Context context;
    private List<AppItemModel> items = new ArrayList<>();

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public void updateList(List<AppItemModel> list) {
        // Copied, so later changes to the caller's list do not reach the grid until the next
        // update.
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LauncherItemView view = convertView instanceof LauncherItemView ? (LauncherItemView) convertView : new LauncherItemView(context);
        AppItemModel item = getItem(position);
        view.bind(item);
        view.setTag(R.id.plus_sign_tag, item.isAddSymbol);
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell cannot be dragged; returning false leaves the long press unconsumed.
        if (getItem(position).isAddSymbol) return false;
        ((DragGridView) parent).startDrag(view, position);
        return true;
    }
}
