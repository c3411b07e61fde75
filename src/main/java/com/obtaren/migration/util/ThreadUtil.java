/*
 * Sleeps without a checked exception; an interrupt prints its stack trace and ends the sleep
 * early.
 */
package com.obtaren.migration.util;

/**
 * @ClassName ThreadUtil
 */
public class ThreadUtil {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
