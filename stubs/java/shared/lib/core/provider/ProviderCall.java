package shared.lib.core.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the maker's shared library (README, "Stand-ins"): calls a provider's call method
 * by its authority.
 */
public final class ProviderCall {
    private ProviderCall() {
    }

    /**
     * The provider's answer, or null when no provider has that authority or the call fails.
     */
    public static Bundle call(Context context, String authority, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(Uri.parse("content://" + authority), method, arg, extras);
        } catch (RuntimeException e) {
            Log.w("ProviderCall", "call " + method + " on " + authority + " failed", e);
            return null;
        }
    }
}
