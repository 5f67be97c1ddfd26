/*
 * Small helpers shared by the SDK's classes.
 */
package com.valvivio.gsdk.utils;

public class CommonUtils {
    /**
     * True when the array holds an element equal to value; a null array holds nothing.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
