package com.seltatra.hide.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Half the divider on each side of a tile, so neighbouring tiles sit one divider apart.
 */
public class GuestDividerDecoration extends RecyclerView.ItemDecoration {
    public final int halfSpace;

    public GuestDividerDecoration(Context context, int dimenRes) {
        halfSpace = context.getResources().getDimensionPixelSize(dimenRes) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
