/*
 * Reserves space below each RecyclerView item, sized once from a dimension resource and returned
 * as a bottom-only offset.
 */
package com.seltatra.hide.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The divider below every ad card of a vertical list.
 */
public class AdDividerDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public AdDividerDecoration(Context context, int dimenRes) {
        // Converted to whole pixels, e.g. 8dp at density 2.0 gives 16.
        space = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Bottom only, so the last item also gets the gap.
        outRect.set(0, 0, 0, space);
    }
}
