/*
 * Stand-in for the WebSphere class com.ibm.ws.util.Base64 (a host class no registry serves):
 * standard Base64 coding through java.util.Base64.
 */
package com.ibm.ws.util;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
