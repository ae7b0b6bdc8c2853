package shared.lib.core.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's shared library (README, "Stand-ins"): array helpers that take null
 * for an empty array.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean containsAny(String[] array, String[] candidates) {
        if (isEmpty(array) || isEmpty(candidates)) {
            return false;
        }
        List<String> list = Arrays.asList(array);
        for (String candidate : candidates) {
            if (list.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    public static String[] concat(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
