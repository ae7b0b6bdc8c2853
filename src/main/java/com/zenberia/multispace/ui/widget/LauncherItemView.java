/*
 * Inflates the cell layout into itself and fills its icon and label from an AppItemModel; the add
 * tile uses a fixed icon and string instead of the clone's own.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberia.multispace.R;
import com.zenberia.multispace.data.model.AppItemModel;

/** A cell of the home grid: a clone's icon and name, or the add tile. */
public class LauncherItemView extends FrameLayout {

    public LauncherItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_launcher, this);
    }

    public void bind(AppItemModel item) {
        // Both branches set the icon and the label, so calling bind again on the same cell leaves
        // nothing stale from the previous item.
        ImageView icon = findViewById(R.id.iv_item_icon);
        TextView label = findViewById(R.id.tv_item_name);
        if (item.isAddSymbol) {
            icon.setImageResource(R.drawable.icon_add);
            label.setText(R.string.add_app);
        } else {
            icon.setImageDrawable(item.getLogoDrawable());
            label.setText(item.getAlias());
        }
    }
}
