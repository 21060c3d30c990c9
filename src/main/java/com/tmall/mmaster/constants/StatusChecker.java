/*
 * Treats status "5" and "6" as error codes; a null status throws NullPointerException.
 */
package com.tmall.mmaster.constants;

public class StatusChecker {

    public static boolean isNotErrorCode(String status) {
        return !(status.equals("5") || status.equals("6"));
    }
}
