/*
 * Stand-in for the maker's cross-promotion tiles (README, "Stand-ins"): they come from the maker's
 * servers, which this build has none of, so there are none.
 */
package shared.base.lock.app;

import android.content.Context;

import com.seltatra.hide.bean.LauncherItem;

import java.util.Collection;
import java.util.Collections;

public class ExtraItemProvider {
    public static Collection<? extends LauncherItem> getItems(Context context) {
        return Collections.emptyList();
    }
}
