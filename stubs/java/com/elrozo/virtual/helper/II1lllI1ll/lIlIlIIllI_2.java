package com.elrozo.virtual.helper.II1lllI1ll;

import android.util.SparseArray;

/** Stand-in for the VirtualCore engine's int-keyed map (not part of this project), over SparseArray. */
public class lIlIlIIllI_2<T> extends SparseArray<T> {

    public void Il1llll111(int key, T value) {
        put(key, value);
    }

    public int IIIIIlI1IIIl1() {
        return size();
    }

    public T ll11II1lIIllI(int index) {
        return valueAt(index);
    }

    public T IlIl1I111IIII(int key) {
        return get(key);
    }
}
