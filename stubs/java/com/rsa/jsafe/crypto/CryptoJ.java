package com.rsa.jsafe.crypto;

/**
 * Stand-in for the RSA Crypto-J toolkit's mode switch, which can't be had here. The stand-in
 * provider is no FIPS 140 module, so it says so and never runs in FIPS 140 mode.
 */
public class CryptoJ {

    public static boolean isFIPS140Compliant() {
        return false;
    }

    /** FIPS 140 mode can't be had from the stand-in, so the requested mode changes nothing. */
    public static void setMode(int requestedMode) {
    }

    public static boolean isInFIPS140Mode() {
        return false;
    }
}
