/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.fendalio.mc.security.jce;

public class MessageNullOrEmptyException extends Exception {

    private static final long serialVersionUID = 1L;
}
