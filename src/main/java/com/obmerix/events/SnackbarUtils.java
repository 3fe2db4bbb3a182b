/*
 * Holds three private long timing constants and declares no methods.
 */
package com.obmerix.events;

public class SnackbarUtils {

    private static final long DURATION_SHORT = 1000;
    private static final long DURATION_MEDIUM = 2500;
    private static final long DELAY_SHORT = 500;

}
