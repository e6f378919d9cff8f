package com.fendalio.mc.security.key;

import com.fendalio.mc.security.jce.MCCipherConfig;
import com.fendalio.mc.security.jce.random.SecureRandomSpec;

/**
 * Configuration of a secret key entry in the key store: how the key is generated and which
 * cipher uses it.
 */
public class SecretKeyEntryConfig extends EntryConfig {

  private String algorithm;
  private int keySize;
  private MCCipherConfig cipherConfig;
  private SecureRandomSpec secureRandom;

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public int getKeySize() {
    return keySize;
  }

  public void setKeySize(int keySize) {
    this.keySize = keySize;
  }

  public MCCipherConfig getCipherConfig() {
    return cipherConfig;
  }

  public void setCipherConfig(MCCipherConfig cipherConfig) {
    this.cipherConfig = cipherConfig;
  }

  public SecureRandomSpec getSecureRandom() {
    return secureRandom;
  }

  public void setSecureRandom(SecureRandomSpec secureRandom) {
    this.secureRandom = secureRandom;
  }
}
