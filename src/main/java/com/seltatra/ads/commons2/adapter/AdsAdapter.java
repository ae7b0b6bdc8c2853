/*
 * Shows ad views that are already built in a RecyclerView. Callers fill adViews. The adapter makes
 * one full-width, wrap-height FrameLayout card per row and puts the matching view into it at bind
 * time. The item count always equals adViews.size(), so a caller that changes the list must notify
 * the adapter itself.
 */
package com.seltatra.ads.commons2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of loaded native ad views, one card each.
 */
public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<View> adViews = new ArrayList<>();

    public AdsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout card = new FrameLayout(context);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FrameLayout card = (FrameLayout) holder.itemView;
        // A recycled card may still hold the ad of an earlier row, and clearing it first keeps one
        // ad per card.
        card.removeAllViews();
        View ad = adViews.get(position);
        // A view can have only one parent and addView throws if it already has one, so the ad is
        // first detached from whatever card held it before.
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        card.addView(ad);
    }

    @Override
    public int getItemCount() {
        return adViews.size();
    }
}
