/*
 * Builds the AlgorithmParameters for a secret key's cipher mode. ECB yields null. CBC, CFB and OFB
 * get an initialization vector as long as the cipher config's block size, filled from bytes that
 * SecureRandomGenerator draws with the config's SecureRandomSpec. The parameters object is then
 * looked up by the key's algorithm and provider name and initialised with that spec.
 */
package com.fendalio.mc.security.jce.algorithm;

import com.fendalio.mc.security.jce.random.SecureRandomGenerator;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.spec.IvParameterSpec;

public class MCAlgorithmParametersGenerator implements IMCAlgorithmParametersGenerator {

  private static Logger logger=Logger.getLogger(MCAlgorithmParametersGenerator.class.getName());

  /**
   * Modes are matched with List.contains, which compares exact, case-sensitive strings, so a mode
   * of "cbc" matches neither list.
   */
  public static List<String> NO_PARAMS_MODES = Arrays.asList("ECB");
  public static List<String> IV_MODES = Arrays.asList("CBC", "CFB", "OFB");

  @Override
  public AlgorithmParameters getAlgorithmParameters(SecretKeyEntryConfig skConfig) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException {
    if (skConfig == null)
      throw new IllegalArgumentException("ERROR: SecretKeyEntryConfig can not be null.");
    AlgorithmParameterSpec paramSpec = null;
    if (NO_PARAMS_MODES.contains(skConfig.getCipherConfig().getMode())) {
      // these modes take no AlgorithmParameters
      return null;
    }
    if (IV_MODES.contains(skConfig.getCipherConfig().getMode())) {
      // AlgorithmParameterSpec is an IV (Initialization Vector)
      paramSpec = getIVParamSpec(skConfig);
    }

    AlgorithmParameters algParams = AlgorithmParameters.getInstance(skConfig.getAlgorithm(), skConfig.getProviderName());
    algParams.init(paramSpec);

    return algParams;
  }

  private AlgorithmParameterSpec getIVParamSpec(SecretKeyEntryConfig skConfig) {

    // The IV copies the first blockSize bytes of the random output, so the spec's
    // randomBytesLength must be at least the block size. With a block of 16 and 32 random bytes,
    // the first 16 are used; with only 8 random bytes, arraycopy throws and the failure is
    // rethrown as IllegalArgumentException.
    int blockSize = skConfig.getCipherConfig().getBlockSize();
    byte[] iv = new byte[blockSize];
    byte[] randomBytes = SecureRandomGenerator.generate(skConfig.getSecureRandom());
    try {
      System.arraycopy(randomBytes, 0, iv, 0, iv.length);
    } catch (Exception e) {
      throw new IllegalArgumentException("ERROR: Can not fill IV byte array: " + e.getMessage());
    }
    return new IvParameterSpec(iv);
  }

}
