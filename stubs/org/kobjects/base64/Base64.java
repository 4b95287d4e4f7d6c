// Stand-in for kobjects' Base64 (shipped with ksoap2-android): real Base64 decoding and encoding.
package org.kobjects.base64;

public class Base64 {
    /** Decodes Base64 text; line breaks and other non-alphabet characters are skipped. */
    public static byte[] decode(String s) {
        // kobjects skips only whitespace and throws on other such characters.
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
