/*
 * Lifecycle hooks for a mediation adapter, plus a small builder whose bundle method packs one int
 * under the key "capabilities" into a new Bundle.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public interface MediationAdapter extends MediationExtrasReceiver {

    void onPause();

    void onResume();

    void onDestroy();

    final class lIIIl11ll11 {

        /**
         * Stays 0 until the setter runs; the bundle method reads it.
         */
        private int lIIIl11ll11;

        // The argument is ignored; the stored value is always 1.
        public final lIIIl11ll11 lIIIl11ll11(final int capabilities) {
            this.lIIIl11ll11 = 1;
            return this;
        }

        /**
         * Each call returns a new Bundle holding one "capabilities" int. It is 0 if the setter was
         * never called, otherwise 1.
         */
        public final Bundle lIIIl11ll11() {
            final Bundle bundle = new Bundle();
            bundle.putInt("capabilities", lIIIl11ll11);
            return bundle;
        }
    }
}
