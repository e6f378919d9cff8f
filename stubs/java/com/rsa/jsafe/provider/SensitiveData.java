package com.rsa.jsafe.provider;

import java.util.Arrays;

/**
 * Stand-in for the RSA Crypto-J SensitiveData helper, which can't be had here: clears the byte
 * and char arrays that it is given; other objects hold no data that it can reach.
 */
public class SensitiveData {

    public static void clear(Object data) {
        if (data instanceof byte[]) {
            Arrays.fill((byte[]) data, (byte) 0);
        } else if (data instanceof char[]) {
            Arrays.fill((char[]) data, '\0');
        }
    }
}
