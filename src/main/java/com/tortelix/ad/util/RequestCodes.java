/*
 * Holds an id taken once from IdGenerator when the class is first initialized.
 */
package com.tortelix.ad.util;

public class RequestCodes {
    public static final int backButtonId = IdGenerator.nextId();
}
