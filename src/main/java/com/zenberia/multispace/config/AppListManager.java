/*
 * Holds the home grid's clones in one in-memory list guarded by the instance lock and mirrors it
 * to app_list.dat by Java serialization of SerialInfo records. Loading rebuilds each model from
 * the installed package, so the file carries only the package name, user id and the user's
 * settings. Each change edits the list and rewrites the whole file. notifyListeners then runs
 * outside the lock with a new copy that ends in the add tile. A grid position equals a list index,
 * and position apps.size() is always the add tile.
 */
package com.zenberia.multispace.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.va.VaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered list of clones on the home grid, saved as AppItemModel.SerialInfo records in the
 * app's files. Every change is saved and handed to the listeners; the grid ends with the add tile.
 */
public class AppListManager {

    public interface AppListListener {
        void updateAppList(List<AppItemModel> appList);
    }

    private static final String LIST_FILE = "app_list.dat";
    private static final AppListManager instance = new AppListManager();

    /**
     * Holds clones only; the add tile is never stored here.
     */
    private final List<AppItemModel> apps = new ArrayList<>();
    /**
     * A listener may add or remove listeners during notification without a
     * ConcurrentModificationException; the contains check in addListener keeps each listener
     * registered once.
     */
    private final List<AppListListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * loadAllApps sets this even when no file could be read.
     */
    private boolean loaded;

    public static AppListManager getInstance() {
        return instance;
    }

    public void addListener(AppListListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AppListListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** The clones in grid order, then the add tile. */
    public synchronized List<AppItemModel> getAppList() {
        // Callers get a copy, so changing it never touches the stored order.
        List<AppItemModel> list = new ArrayList<>(apps);
        AppItemModel addTile = new AppItemModel();
        addTile.isAddSymbol = true;
        list.add(addTile);
        return list;
    }

    /** Reads the saved list; clones whose app is gone from the device are left out. */
    @SuppressWarnings("unchecked")
    public synchronized List<AppItemModel> loadAllApps() {
        apps.clear();
        PackageManager pm = context().getPackageManager();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(listFile()))) {
            // A missing file gives an empty list; any other failure outside the per-package lookup
            // ends the load with the clones added so far.
            for (AppItemModel.SerialInfo info : (List<AppItemModel.SerialInfo>) in.readObject()) {
                try {
                    // PackageInfo is read from the device at load time. A package that is no
                    // longer installed throws NameNotFoundException and that clone is skipped, so
                    // the next write leaves it out of the file.
                    AppItemModel model = new AppItemModel(pm.getPackageInfo(info.pkgName, 0), info.installed, info.userId);
                    model.isRecommend = info.isRecommend;
                    model.alias = info.alias;
                    apps.add(model);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // the app was uninstalled from the device
                }
            }
        } catch (Exception ignored) {
            // no list saved yet
        }
        loaded = true;
        return getAppList();
    }

    public void prefetchApps() {
        if (!isLoaded()) loadAllApps();
    }

    /** Recommended apps come from a server that this build does not configure: nothing to refresh. */
    public void refreshRemoteApps() {
    }

    /** The item at a grid position, the add tile included; null outside the grid. */
    public synchronized AppItemModel getApp(int pos) {
        List<AppItemModel> list = getAppList();
        // With 3 clones, positions 0 to 2 are clones, 3 is the add tile and 4 gives null.
        return pos >= 0 && pos < list.size() ? list.get(pos) : null;
    }

    /** Adds a clone at the end, or stores the new state of one already in the list. */
    public void saveApp(AppItemModel model) {
        synchronized (this) {
            // Loading first means a save made before the first load does not overwrite the file
            // with a list holding only this clone.
            if (!loaded) loadAllApps();
            // The match uses AppItemModel.equals, so a clone already in the list is replaced where
            // it stands.
            int index = apps.indexOf(model);
            if (index >= 0) {
                apps.set(index, model);
            } else {
                apps.add(model);
            }
            write();
        }
        // Listeners run after the lock is released.
        notifyListeners();
    }

    public AppItemModel renameApp(int pos, String alias) {
        AppItemModel model;
        synchronized (this) {
            // pos indexes the clones only; the add tile's position throws
            // IndexOutOfBoundsException.
            model = apps.get(pos);
            model.alias = alias;
            write();
        }
        notifyListeners();
        return model;
    }

    /** Removes a clone; the last clone of a package also leaves the virtual space. */
    public void removeApp(AppItemModel model) {
        boolean lastOfPackage = true;
        synchronized (this) {
            apps.remove(model);
            for (AppItemModel app : apps) {
                // Checked after the removal: with two clones of one package, removing one leaves
                // the package in the virtual space.
                if (app.pkgName.equals(model.pkgName)) lastOfPackage = false;
            }
            write();
        }
        if (lastOfPackage) VaManager.getInstance().uninstallPackage(model.pkgName);
        notifyListeners();
    }

    /** The add tile stays last. */
    public synchronized boolean isMovable(int pos) {
        // With 3 clones, positions 0 to 2 may move; 3 is the add tile and is refused.
        return pos >= 0 && pos < apps.size();
    }

    public synchronized void reorder(int oldPos, int newPos) {
        if (isMovable(oldPos) && isMovable(newPos)) {
            // Remove then insert: [A, B, C] with reorder(0, 2) gives [B, C, A]. Nothing is saved
            // or announced until saveOrder runs.
            apps.add(newPos, apps.remove(oldPos));
        }
    }

    /** Saves the list in its current order and hands it to the listeners. */
    public void saveOrder() {
        write();
        notifyListeners();
    }

    /**
     * Rewrites the whole file from the current list; if the write fails, the file keeps its older
     * contents until the next successful write.
     */
    private synchronized void write() {
        ArrayList<AppItemModel.SerialInfo> infos = new ArrayList<>();
        for (AppItemModel app : apps) infos.add(app.getSerialInfo());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(listFile()))) {
            out.writeObject(infos);
        } catch (Exception ignored) {
            // the list stays in memory
        }
    }

    private void notifyListeners() {
        // All listeners receive the same copy.
        List<AppItemModel> list = getAppList();
        for (AppListListener listener : listeners) listener.updateAppList(list);
    }

    private static Context context() {
        return SuperBoostApplication.getContext();
    }

    private static File listFile() {
        return new File(context().getFilesDir(), LIST_FILE);
    }
}
