/*
 * Carries one secret key between the key store and the code that uses it, as a plain bean that is
 * filled by its setters.
 */
package com.fendalio.mc.security.key;

import javax.crypto.SecretKey;

/**
 * A secret key with its alias and the configuration it was made by.
 */
public class SecretKeyEntrySpec {

  /**
   * When MCKeyStoreManager reads a key, it copies this value from the alias of the entry
   * configuration.
   */
  private String alias;
  private SecretKey secretKey;
  private SecretKeyEntryConfig secretKeyEntryConfig;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public SecretKey getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(SecretKey secretKey) {
    this.secretKey = secretKey;
  }

  public SecretKeyEntryConfig getSecretKeyEntryConfig() {
    return secretKeyEntryConfig;
  }

  public void setSecretKeyEntryConfig(SecretKeyEntryConfig secretKeyEntryConfig) {
    this.secretKeyEntryConfig = secretKeyEntryConfig;
  }
}
