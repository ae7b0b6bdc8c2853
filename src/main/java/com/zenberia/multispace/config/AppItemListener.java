/*
 * Callback contract notified when an app item is added or removed.
 */
package com.zenberia.multispace.config;

import com.zenberia.multispace.data.model.AppItemModel;

public interface AppItemListener {
    void onAppItemAdded(AppItemModel item);
    void onAppItemRemoved(AppItemModel item);
}
