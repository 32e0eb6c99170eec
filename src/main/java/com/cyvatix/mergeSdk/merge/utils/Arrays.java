/*
 * Tells whether any array element equals the given object through element.equals; a null or empty
 * array gives false, and elements must not be null.
 */
package com.cyvatix.mergeSdk.merge.utils;

public class Arrays {

    public static boolean contain(Object[] array, Object obj) {
        if (array == null || array.length == 0) {
            return false;
        }

        boolean contain = false;
        for (Object element : array) {
            if (element.equals(obj)) {
                contain = true;
                break;
            }
        }

        return contain;
    }
}
