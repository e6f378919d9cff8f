package com.rsa.tools.base64;

import java.util.Base64;

/** Stand-in for the RSA Base64 helper, which can't be had here: hands on to java.util.Base64. */
public class Base64Simple {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getDecoder().decode(data);
    }
}
