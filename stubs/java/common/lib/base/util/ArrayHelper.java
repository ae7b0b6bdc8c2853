package common.lib.base.util;

/**
 * Stand-in for the maker's common library (README, "Stand-ins").
 */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    /**
     * Index of the first element that is a type (int matches Integer), or -1.
     */
    public static int indexOfFirst(Object[] array, Class<?> type) {
        Class<?> boxed = type == int.class ? Integer.class : type;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (boxed.isInstance(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
