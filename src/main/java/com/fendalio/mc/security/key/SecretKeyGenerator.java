/*
 * Generates JCE secret keys from SecretKeyEntryConfig objects, which are either passed in or
 * looked up by ID through MCCipherConfigurationManager. Each key is wrapped with its config and
 * alias in a SecretKeyEntrySpec. ID lookups feed the config overloads, which call
 * generateSecretKey. That method builds a SecureRandom from the config's SecureRandomSpec via
 * SecureRandomGenerator and initialises a provider-specific KeyGenerator with it and the key size.
 * Failures are reported in two ways: some cases throw IllegalArgumentException, while others log
 * and return null.
 */
package com.fendalio.mc.security.key;

import com.fendalio.mc.security.jce.random.SecureRandomGenerator;
import com.fendalio.mc.security.keystore.MCCipherConfigurationManager;
import com.rsa.jsafe.provider.SensitiveData;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class SecretKeyGenerator {

  private static Logger logger = Logger.getLogger(SecretKeyGenerator.class.getName());

  public static SecretKeyEntrySpec generateSecretKeySpec(String secretKeyConfigId) throws IllegalArgumentException {
    if (secretKeyConfigId == null) {
      throw new IllegalArgumentException("ERROR: SecretKey Configuration ID can't be null.");
    }

    // Unlike the list variant, a missing configuration here is logged and returns null instead of
    // throwing.
    SecretKeyEntryConfig skConfig = MCCipherConfigurationManager.getSecretKeyEntryConfig(secretKeyConfigId);
    if (skConfig == null) {
      logger.severe("ERROR: Can not get SecretKey Configuration from Application Context.");
      return null;
    }

    return generateSecretKeySpec(skConfig);
  }

  public static List<SecretKeyEntrySpec> generateSecretKeySpecList(String secretKeyConfigListId) throws IllegalArgumentException {
    if (StringUtils.isEmpty(secretKeyConfigListId)) {
      throw new IllegalArgumentException("ERROR: SecretKey Configuration List ID can't be null or empty.");
    }

    List<SecretKeyEntryConfig> skConfigList = MCCipherConfigurationManager.getSecretKeyEntryConfigList(secretKeyConfigListId);
    if (skConfigList == null) {
      throw new IllegalArgumentException("ERROR: Can not get List of SecretKeyEntryConfig.");
    }
    return generateSecretKeySpecList(skConfigList);
  }

  public static List<SecretKeyEntrySpec> generateSecretKeySpecList(List<SecretKeyEntryConfig> skConfigList)  throws IllegalArgumentException {
    if (CollectionUtils.isEmpty(skConfigList)) {
      throw new IllegalArgumentException("ERROR: List of SecretKeyEntryConfig can not be null or empty.");
    }

    List<SecretKeyEntrySpec> skSpecList = new ArrayList<>();
    // Each config is tried on its own. One that throws is logged and skipped, so three configs
    // where the second throws yield a list of two. A config whose generation returns null without
    // throwing adds a null entry.
    for (SecretKeyEntryConfig skConfig : skConfigList) {
      try {
        SecretKeyEntrySpec skSpec = generateSecretKeySpec(skConfig);
        skSpecList.add(skSpec);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "ERROR: Can not generate SecretKey: " + e.getMessage(), e);
      }
    }

    return skSpecList;
  }

  public static SecretKeyEntrySpec generateSecretKeySpec(SecretKeyEntryConfig skConfig) throws IllegalArgumentException {
    if (skConfig == null)
      throw new IllegalArgumentException("ERROR: SecretKey Configuration can't be null.");

    SecretKey secretKey = generateSecretKey(skConfig);

    // generateSecretKey returns null rather than throwing when the algorithm or provider is
    // unknown.
    if (secretKey == null) {
      logger.severe("ERROR: Can not generate SecretKey.");
      return null;
    }

    SecretKeyEntrySpec skSpec = new SecretKeyEntrySpec();
    skSpec.setSecretKeyEntryConfig(skConfig);
    skSpec.setSecretKey(secretKey);
    skSpec.setAlias(skConfig.getAlias());
    logger.info("generated key " + skConfig.getAlias());

    return skSpec;
  }

  public static SecretKey generateSecretKey(String secretKeyConfigId) {
    // The ID is not checked for null here. Whatever the lookup returns goes to the overload below,
    // which logs and returns null for a null config.
    SecretKeyEntryConfig skConfig = MCCipherConfigurationManager.getSecretKeyEntryConfig(secretKeyConfigId);
    return generateSecretKey(skConfig);
  }

  public static SecretKey generateSecretKey(SecretKeyEntryConfig skConfig) {

    if (skConfig == null) {
      logger.severe("ERROR: SecretKey Configuration can't be null.");
      return null;
    }

    print("Genereting Secret Key ...");
    print("Alias: " + skConfig.getAlias());
    print("Provider: " + skConfig.getProviderName());
    print("Algorithm: " + skConfig.getAlgorithm());
    print("KeySize: " + skConfig.getKeySize());
    print("Mode: " + skConfig.getCipherConfig().getMode());
    print("SecureRandom Algorithm: " + skConfig.getSecureRandom().getAlgorithm() + "\n");

    // If the spec fails validation, this SecureRandom is null and is passed to init as it is.
    SecureRandom random = SecureRandomGenerator.generateSecureRandom(skConfig.getSecureRandom());
    KeyGenerator keyGenerator = null;
    SecretKey secretKey = null;

    try {

      keyGenerator = KeyGenerator.getInstance(skConfig.getAlgorithm(), skConfig.getProviderName());
      // A key size that the algorithm or provider rejects makes init throw
      // InvalidParameterException, which is unchecked and not caught here.
      keyGenerator.init(skConfig.getKeySize(), random);
      secretKey = keyGenerator.generateKey();

    } catch (NoSuchAlgorithmException e) {
      logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
    } catch (NoSuchProviderException e) {
      logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
    } finally {
      // This runs on both success and failure. If getInstance threw, keyGenerator is still null,
      // and that null is what SensitiveData.clear receives.
      SensitiveData.clear(keyGenerator);
    }

    return secretKey;
  }

  /**
   * Writes each message both to standard output and to the logger at INFO level.
   */
  private static void print(String message) {
    System.out.println(message);
    logger.info(message);
  }

}
