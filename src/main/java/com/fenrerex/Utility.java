/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.fenrerex;

public class Utility {

    public static boolean isNullOrEmpty(String pString) {
        if(pString == null || pString.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
