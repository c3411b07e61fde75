package com.obtaren.migration.util;

/**
 * @ClassName CommonUtil
 */
public class CommonUtil {
    /**
     * True for null or an array without elements.
     */
    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}
