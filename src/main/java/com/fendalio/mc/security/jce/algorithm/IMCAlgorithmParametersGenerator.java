/*
 * Defines the contract for building the AlgorithmParameters a cipher needs from a secret key
 * entry's configuration.
 */
package com.fendalio.mc.security.jce.algorithm;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import java.security.AlgorithmParameters;

public interface IMCAlgorithmParametersGenerator {
  public AlgorithmParameters getAlgorithmParameters(SecretKeyEntryConfig skConfig) throws Exception;
}
