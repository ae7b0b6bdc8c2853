package com.seltatra.gaia.helper.collection;

import android.util.SparseArray;

/**
 * A map from int keys to values (get, put, remove).
 */
public class IntKeyMap<V> extends SparseArray<V> {
}
