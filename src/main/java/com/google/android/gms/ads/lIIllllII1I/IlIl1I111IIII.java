package com.google.android.gms.ads.lIIllllII1I;

import java.util.Map;

/**
 * Keys are asset names; each value also reports its own ready state.
 */
public interface IlIl1I111IIII {

    /**
     * @return map of assets keyed by name.
     */
    Map<String, lIIIl11ll11> lIIIl11ll11();
}
