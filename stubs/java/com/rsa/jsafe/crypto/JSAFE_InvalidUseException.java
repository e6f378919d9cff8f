package com.rsa.jsafe.crypto;

/** Stand-in for the RSA Crypto-J exception of a toolkit used the wrong way. */
public class JSAFE_InvalidUseException extends Exception {

    private static final long serialVersionUID = 1L;
}
