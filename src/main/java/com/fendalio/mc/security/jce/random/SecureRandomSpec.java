/*
 * Holds the settings SecureRandomGenerator uses: the SecureRandom algorithm and provider names,
 * the number of random bytes generate returns, and the number of extra seed bytes. It checks
 * nothing itself. validateRandomSpec requires non-empty names and lengths above zero, so a spec
 * from the no-argument constructor, with null names and zero lengths, is rejected until its fields
 * are set.
 */
package com.fendalio.mc.security.jce.random;

public class SecureRandomSpec {

  private String algorithm;
  private String providerName;
  /**
   * This is the length of the array generate returns. When the spec feeds an IV, it must be at
   * least the cipher block size.
   */
  private int randomBytesLength;
  private int seedBytesLength;

  public SecureRandomSpec() {}
  public SecureRandomSpec(String algorithm, String providerName, int randomBytesLength, int seedBytesLength) {
    this.algorithm = algorithm;
    this.providerName = providerName;
    this.randomBytesLength = randomBytesLength;
    this.seedBytesLength = seedBytesLength;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }
  public String getAlgorithm() {
    return algorithm;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }
  public String getProviderName() {
    return providerName;
  }

  public void setRandomBytesLength(int randomBytesLength) {
    this.randomBytesLength = randomBytesLength;
  }
  public int getRandomBytesLength() {
    return randomBytesLength;
  }

  public void setSeedBytesLength(int seedBytesLength) {
    this.seedBytesLength = seedBytesLength;
  }
  public int getSeedBytesLength() {
    return seedBytesLength;
  }

  @Override
  public String toString() {
    return "SecureRandomSpec [algorithm=" + algorithm + ", providerName=" + providerName + ", randomBytesLength=" + randomBytesLength + ", seedBytesLength=" + seedBytesLength + "]";
  }
}
