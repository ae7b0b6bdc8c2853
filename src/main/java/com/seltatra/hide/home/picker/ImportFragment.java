/*
 * The picker screen. When its view is made, it lists the launchable apps on the phone, leaving out
 * this app and any package the gaia engine already holds, and sorts them by label. Taps toggle
 * entries in the selected set, and the confirm button gives the chosen apps, in list order, to the
 * host activity, which receives them as the ImportCallback it was cast to in onAttach.
 */
package com.seltatra.hide.home.picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.bean.ImportableApp;
import com.tencent.mmn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The picker: the phone's launchable apps that are not imported yet, by label. The user ticks
 * some and confirms; the host activity gets them through ImportCallback.
 */
public class ImportFragment extends Fragment {
    public interface ImportCallback {
        void onAppsSelected(ArrayList<ImportableApp> selectedApps);
    }

    /**
     * Set in onAttach to the host context.
     */
    public ImportCallback callback;
    public final List<ImportableApp> apps = new ArrayList<>();
    public final Set<ImportableApp> selected = new HashSet<>();

    public static ImportFragment newInstance(String param1, String param2) {
        return new ImportFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement ImportCallback; any other host throws a
        // ClassCastException here.
        callback = (ImportCallback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_import, container, false);
        // The list is read again each time the view is made, which also clears the earlier
        // selection.
        loadApps(root.getContext());
        RecyclerView list = root.findViewById(R.id.import_list);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(new AppsAdapter());
        root.findViewById(R.id.import_confirm).setOnClickListener(v -> {
            // The chosen apps follow the list's label order, not the order of the taps.
            ArrayList<ImportableApp> chosen = new ArrayList<>();
            for (ImportableApp app : apps) {
                if (selected.contains(app)) {
                    chosen.add(app);
                }
            }
            callback.onAppsSelected(chosen);
        });
        return root;
    }

    private void loadApps(Context context) {
        apps.clear();
        selected.clear();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkgName = info.activityInfo.packageName;
            // Skips this app itself, every launcher activity after the first of a package, and
            // packages the engine already holds.
            if (pkgName.equals(context.getPackageName()) || !seen.add(pkgName)
                    || GaiaEngine.getInstance().getAppInfo(pkgName) != null) {
                continue;
            }
            apps.add(new ImportableApp(pkgName, info.activityInfo.applicationInfo.loadLabel(pm),
                    info.activityInfo.applicationInfo.loadIcon(pm)));
        }
        // Sorted by label, ignoring case, so "apple" and "Banana" keep that order.
        Collections.sort(apps, (a, b) -> a.label.toString().compareToIgnoreCase(b.label.toString()));
    }

    private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView label;
            final CheckBox check;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                label = itemView.findViewById(R.id.app_label);
                check = itemView.findViewById(R.id.app_check);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_importable_app, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final ImportableApp app = apps.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.label.setText(app.label);
            holder.check.setChecked(selected.contains(app));
            holder.itemView.setOnClickListener(v -> {
                // remove returns false when the app wasn't selected, and only then is it added, so
                // each tap toggles it.
                if (!selected.remove(app)) {
                    selected.add(app);
                }
                // getAdapterPosition gives the holder's current row, which can differ from the
                // position captured at bind.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
