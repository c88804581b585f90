package com.valreren.app.utils;

public class ClassUtils {

    /** Narrows a long to an int, refusing values that do not fit. */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
