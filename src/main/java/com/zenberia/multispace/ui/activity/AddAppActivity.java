/*
 * onCreate builds the rows once from the package manager and binds them to a list. Each tap
 * toggles a row's checked flag, and the confirm button is enabled only while some row is checked.
 * Confirm first saves each checked clone to AppListManager, then asks VaManager to install it. On
 * success it binds the package to its user and saves the clone again as installed. The rows list
 * is shared by the activity and its adapter and is not rebuilt while the screen lives.
 */
package com.zenberia.multispace.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberia.multispace.MainActivity;
import com.zenberia.multispace.R;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.data.model.AddAppItemModel;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.va.VaManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the phone's launchable apps, recommended (social) apps first, each with the number its
 * next clone gets. The chosen apps join the home grid and are cloned. Mode 1 is the first run,
 * which then opens the home screen; mode 2 returns to it.
 */
public class AddAppActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String EXTRA_MODE = "mode";
    public static final int MODE_FIRST_RUN = 1;

    /**
     * Title rows and app rows in display order; list positions index straight into it.
     */
    private final List<AddAppItemModel> rows = new ArrayList<>();
    private RowAdapter adapter;
    private Button confirm;

    public static void start(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, AddAppActivity.class).putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        loadRows();
        adapter = new RowAdapter();
        ListView list = findViewById(R.id.lv_apps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        confirm = findViewById(R.id.btn_add_confirm);
        confirm.setOnClickListener(this);
        // Stays disabled until a row is checked; onItemClick keeps it in step.
        confirm.setEnabled(false);
    }

    /** One row per launchable package other than this app, under a title per group. */
    private void loadRows() {
        PackageManager pm = getPackageManager();
        // Only packages with a launcher activity appear. A package with several launcher
        // activities resolves several times, hence the duplicate test below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // LinkedHashMap keeps the package manager's order and allows a cheap duplicate test by
        // package name.
        Map<String, AddAppItemModel> recommended = new LinkedHashMap<>();
        Map<String, AddAppItemModel> others = new LinkedHashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(getPackageName()) || recommended.containsKey(pkg) || others.containsKey(pkg)) continue;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                AppItemModel app = new AppItemModel(packageInfo, false, 0);
                // The application category field exists only from API 26. On earlier devices every
                // app lands in the other group.
                app.isRecommend = Build.VERSION.SDK_INT >= 26 && packageInfo.applicationInfo.category == ApplicationInfo.CATEGORY_SOCIAL;
                (app.isRecommend ? recommended : others).put(pkg, new AddAppItemModel(app));
            } catch (PackageManager.NameNotFoundException ignored) {
                // removed while listing
            }
        }
        addGroup(R.string.add_app_recommended, AddAppItemModel.TAG_RECOMMED, recommended);
        addGroup(R.string.add_app_others, AddAppItemModel.TAG_OTHER, others);
    }

    private void addGroup(int titleId, int tag, Map<String, AddAppItemModel> items) {
        // An empty group gets no title either; with no social apps, for example, the list starts
        // at the other group's title.
        if (items.isEmpty()) return;
        rows.add(new AddAppItemModel(AddAppItemModel.TYPE_TITLE, getString(titleId), tag));
        rows.addAll(items.values());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddAppItemModel row = rows.get(position);
        if (row.type != AddAppItemModel.TYPE_ITEM) return;
        row.checked = !row.checked;
        adapter.notifyDataSetChanged();
        boolean any = false;
        // Rebuilds the button state from all the flags on every tap rather than keeping a count.
        for (AddAppItemModel r : rows) any |= r.checked;
        confirm.setEnabled(any);
    }

    /** Adds the chosen clones to the grid and installs them in the virtual space. */
    @Override
    public void onClick(View v) {
        for (AddAppItemModel row : rows) {
            if (!row.checked) continue;
            // A new model built from the row's package and user id; the row object itself is not
            // stored.
            final AppItemModel clone = new AppItemModel(row.pkgName, false, row.userId);
            // Saved before the install starts, so the grid shows the clone while it installs;
            // onFailed leaves this saved entry in place.
            AppListManager.getInstance().saveApp(clone);
            VaManager.getInstance().installPackage(clone.getSourceDir(), false, new VaManager.InstallCallback() {
                @Override
                public void onSuccess() {
                    // Only after a successful install is the package bound to the clone's user and
                    // the model saved a second time with installed set.
                    VaManager.getInstance().setPackageUser(clone.pkgName, clone.userId);
                    clone.installed = true;
                    AppListManager.getInstance().saveApp(clone);
                }

                @Override
                public void onFailed() {
                }
            });
        }
        // A missing mode extra counts as first run: it marks the splash setup done and opens
        // MainActivity with the first-init flag. Any other mode just finishes back to the caller.
        if (getIntent().getIntExtra(EXTRA_MODE, MODE_FIRST_RUN) == MODE_FIRST_RUN) {
            AppPrefs.markSplashInit();
            startActivity(new Intent(this, MainActivity.class).putExtra(MainActivity.KEY_FIRST_INIT, true));
        }
        finish();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public AddAppItemModel getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, titles as 0 and apps as 1, so a recycled convertView is always of
            // the same kind as the row it redraws.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type == AddAppItemModel.TYPE_TITLE ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddAppItemModel row = getItem(position);
            if (row.type == AddAppItemModel.TYPE_TITLE) {
                // The recycled view is a title view here because getItemViewType keeps the two
                // kinds apart.
                TextView title = convertView != null ? (TextView) convertView
                        : (TextView) getLayoutInflater().inflate(R.layout.item_add_app_title, parent, false);
                title.setText(row.title);
                return title;
            }
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_add_app, parent, false);
            ((ImageView) view.findViewById(R.id.iv_item_icon)).setImageDrawable(row.getLogoDrawable());
            ((TextView) view.findViewById(R.id.tv_item_name)).setText(row.getAppNameWithUid(row.showNum));
            ((CheckBox) view.findViewById(R.id.cb_item_checked)).setChecked(row.checked);
            return view;
        }
    }
}
