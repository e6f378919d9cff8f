/*
 * Checked exception for a query that returned no rows; the String constructor prefixes the fixed
 * description, so "T" yields the description followed by "T".
 */
package com.fendalio.mc.security.db;

public class EmptyDBTableException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String description = "DB table/column has NO data (empty): ";

    public EmptyDBTableException(String tableName) {
        super(getDescription() + tableName);
    }

    public EmptyDBTableException(Throwable cause) {
        super(cause);
    }

    public EmptyDBTableException(String message, Throwable cause) {
        super(message, cause);
    }

    public static String getDescription() {
        return description;
    }
}
