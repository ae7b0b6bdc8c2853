/*
 * Supplies the billing interface IlIl1I111IIII with product id lists and a key string. Il1llll111
 * returns every id in SubscriptionCatalog.MONTH_ID_MAP, IlIl1I111IIII returns a new empty list,
 * and lIIIl11ll11 concatenates the app key resource with fixed fragments, caching the result in
 * signature after the first call.
 */
package com.zenberia.multispace.subscription;

import android.text.TextUtils;

import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.google.billing.IlIl1I111IIII;

import java.util.ArrayList;
import java.util.List;

public class BillingConfig implements IlIl1I111IIII {
    // The key is assembled from the app key resource and fixed fragments.
    private static final String SIGN_KEY = "W1oHaVpbwcZNrsbaAUIuE7viNGbmvO0GPPFU8ELO+Imy//sHFnq6P76bZ78bZX3kMLzs/2OIDJIZz/QdJvhlBl+M3U6IA8T8GBfPfhY1RTgJg6nFX/e";
    private String signature;

    private String getSecretPart() {
        return SIGN_KEY;
    }

    private String getEmptyPrefix() {
        return "";
    }

    /**
     * getVersion's int is appended as decimal text ahead of the fixed fragment.
     */
    private StringBuffer buildPublicKey() {
        StringBuffer publicKey = new StringBuffer();
        publicKey.append(getVersion());
        publicKey.append("TtEDWrS4DIrpFG82dUz/phxYFTltxkNsCDGeQIDAQAB");
        return publicKey;
    }

    /**
     * The order is fixed: empty prefix, app key resource, SIGN_KEY, then buildPublicKey's text.
     * Any change in order changes the resulting string.
     */
    private String buildSignSource() {
        StringBuffer source = new StringBuffer();
        source.append(getEmptyPrefix());
        source.append(getAppKey());
        source.append(getSecretPart());
        source.append(buildPublicKey());
        return source.toString();
    }

    /**
     * Reads through the application singleton, so it needs the application to exist before the
     * first call.
     */
    private String getAppKey() {
        return SuperBoostApplication.getInstance().getResources().getString(R.string.app_key);
    }

    private int getVersion() {
        return 4;
    }

    @Override
    public List<String> Il1llll111() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < SubscriptionCatalog.MONTH_ID_MAP.IIIIIlI1IIIl1(); i++) {
            ids.add(SubscriptionCatalog.MONTH_ID_MAP.ll11II1lIIllI(i));
        }

        return ids;
    }

    @Override
    public List<String> IlIl1I111IIII() {
        return new ArrayList<>();
    }

    @Override
    public String lIIIl11ll11() {
        // The string is built once; later calls return the cached value.
        if (TextUtils.isEmpty(signature)) {
            signature = buildSignSource();
        }

        return signature;
    }
}
