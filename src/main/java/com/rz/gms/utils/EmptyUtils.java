/*
 * True for null or zero-length text; whitespace such as " " counts as non-empty.
 */
package com.rz.gms.utils;

public class EmptyUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
