/*
 * A focusable popup that holds a clone's menu. The owner sets the item index and the callback,
 * then places the popup with calculatePosition, after measuring its content with measureSpec. Each
 * menu click is forwarded together with the stored index. cleanup tells the callback the menu is
 * gone and detaches it; after that, clicks do nothing.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenberia.multispace.R;

/** The long-press menu of a clone: rename, delete, home-screen shortcut. */
public class ItemMenuListener extends PopupWindow implements View.OnClickListener {

    public interface PopupCallback {
        void onRenameClick(int pos);

        void onDeleteClick(int pos);

        void onShortcutClick(int pos);

        void onPopupDismissed();

        void onTipShown(String tipContent);
    }

    /** Where the menu opens relative to its cell. */
    public static class PopupPosition {
        public int animationStyle;
        public int xOffset;
        public int yOffset;
    }

    private int itemIndex;
    private PopupCallback callback;

    public ItemMenuListener(Context context) {
        // The content is inflated with no parent, so the layout's root size attributes are not
        // applied. The wrap_content sizes given here are what count.
        super(LayoutInflater.from(context).inflate(R.layout.popup_item_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.menu_rename).setOnClickListener(this);
        getContentView().findViewById(R.id.menu_delete).setOnClickListener(this);
        getContentView().findViewById(R.id.menu_shortcut).setOnClickListener(this);
    }

    /** A measure spec for a popup size: wrap_content measures freely. */
    public static int measureSpec(int size) {
        // Example: WRAP_CONTENT gives an UNSPECIFIED spec, so the content picks its own size; 300
        // gives EXACTLY 300.
        return size == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** Below the cell, centred on it; above it when the screen has no room below. */
    public PopupPosition calculatePosition(int x, int y, LauncherItemView itemView) {
        PopupPosition position = new PopupPosition();
        View content = getContentView();
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
        // Centres the menu on the cell. Example: a 200 px cell and a 300 px menu give an xOffset
        // of -50.
        position.xOffset = (itemView.getWidth() - content.getMeasuredWidth()) / 2;
        // Uses the content's measured size, so the content must be measured first. Example: a cell
        // at 1700 with height 200, a 250 px menu and a 2000 px screen give 2150 > 2000, so the
        // menu opens above with a yOffset of -450.
        boolean above = location[1] + itemView.getHeight() + content.getMeasuredHeight() > screenHeight;
        position.yOffset = above ? -(itemView.getHeight() + content.getMeasuredHeight()) : 0;
        position.animationStyle = android.R.style.Animation_Dialog;
        return position;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /** Drops the callback once the menu is gone. */
    public void cleanup() {
        if (callback != null) callback.onPopupDismissed();
        callback = null;
    }

    @Override
    public void onClick(View v) {
        // After cleanup the callback is null, so clicks are ignored.
        if (callback == null) return;
        // The view id picks the callback, and the index passed is whatever setItemIndex last
        // stored.
        int id = v.getId();
        if (id == R.id.menu_rename) {
            callback.onRenameClick(itemIndex);
        } else if (id == R.id.menu_delete) {
            callback.onDeleteClick(itemIndex);
        } else if (id == R.id.menu_shortcut) {
            callback.onShortcutClick(itemIndex);
        }
    }
}
