/*
 * Loads the native library "security" when the class is first used, and exposes its gen function
 * for a url and a token.
 */
package com.obdelia.helper;

public class Security {
    static {
        System.loadLibrary("security");
    }
    public native static String gen(String url, String token);
}
