package com.fendalio.mc.common;

/**
 * Argument checks that throw IllegalArgumentException with the given message when they fail.
 */
public class Validator {

    public static void validateNotNull(Object o, String message) {
        validateIsTrue(o != null, message);
    }

    public static void validateNotEmpty(String s, String message) {
        validateIsTrue(s != null && s.length() > 0, message);
    }

    public static void validateIsTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
