package support.base.data.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the maker's support library (README, "Stand-ins"): computes a value once per key
 * and keeps it. Type order: value, then key.
 */
public class ValueCache<V, K> {
    private final Function<K, V> compute;
    private final Map<K, V> values = new HashMap<>();

    public ValueCache(Function<K, V> compute) {
        this.compute = compute;
    }

    public synchronized V get(K key) {
        return values.computeIfAbsent(key, compute);
    }
}
