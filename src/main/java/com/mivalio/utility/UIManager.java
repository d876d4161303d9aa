/*
 * Two process-wide flags that any class can read and write; both start false.
 */
package com.mivalio.utility;

public class UIManager {

    public static boolean isGetSuperCategoriesInProgress;
    public static boolean isPickup;
}
