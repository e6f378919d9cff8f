package com.fendalio.mc.security.jce;

/**
 * Marks the encryption engine of MC.
 */
public interface IMCCipherEngine {
}
