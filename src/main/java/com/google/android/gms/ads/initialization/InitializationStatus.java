package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Keys are asset names; each value also reports its own ready state.
 */
public interface InitializationStatus {

    /**
     * @return map of assets keyed by name.
     */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
