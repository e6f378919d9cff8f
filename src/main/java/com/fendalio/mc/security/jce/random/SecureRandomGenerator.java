/*
 * Creates provider-specific SecureRandom instances from a SecureRandomSpec and draws random byte
 * arrays from them. generateSecureRandom validates the spec, obtains the named algorithm from the
 * named provider, and adds seed bytes taken from a fresh default SecureRandom. generate calls it
 * and fills an array of the spec's random length. Configuration errors surface as a null
 * SecureRandom, which generate turns into IllegalArgumentException.
 */
package com.fendalio.mc.security.jce.random;

import com.fendalio.mc.common.Validator;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureRandomGenerator {

  private static Logger logger = Logger.getLogger(SecureRandomGenerator.class.getName());

  /**
   * Returns exactly getRandomBytesLength() bytes, or throws IllegalArgumentException when
   * generateSecureRandom gives none. Both public methods lock on the class, so calls
   * run one at a time.
   */
  public synchronized static byte[] generate(SecureRandomSpec randomSpec) {
    SecureRandom random = generateSecureRandom(randomSpec);
    if (random == null) {
      throw new IllegalArgumentException("ERROR: Can not get SecureRandom of the SecureRandomSpec.");
    }
    // now start computing randomBytes using specified random generator
    byte[] randomBytes = new byte[randomSpec.getRandomBytesLength()];
    random.nextBytes(randomBytes);

    return randomBytes;
  }

  public synchronized static SecureRandom generateSecureRandom(SecureRandomSpec randomSpec) {

    SecureRandom random = null;

    try {

      validateRandomSpec(randomSpec);

      random = SecureRandom.getInstance(randomSpec.getAlgorithm(), randomSpec.getProviderName());
      // setSeed supplements the instance's own seeding rather than replacing it, adding
      // seedBytesLength extra bytes.
      random.setSeed(generateSeed(randomSpec.getSeedBytesLength()));
    } catch (IllegalArgumentException e) {
      logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
    } catch (NoSuchProviderException e) {
      logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
    }

    return random;
  }

  protected static byte[] generateSeed(int length) {
    // A new default-algorithm SecureRandom is created on each call only to supply the seed bytes.
    SecureRandom seeder = new SecureRandom();
    return seeder.generateSeed(length);
  }

  protected static void validateRandomSpec(SecureRandomSpec randomSpec) throws IllegalArgumentException {
    Validator.validateNotNull(randomSpec, "SecureRandomSpec can not be set empty");
    Validator.validateNotEmpty(randomSpec.getAlgorithm(), "Algorithm can not be set empty");
    Validator.validateNotEmpty(randomSpec.getProviderName(), "ProviderName can not be set empty");
    Validator.validateIsTrue(randomSpec.getRandomBytesLength() > 0, "RandomBytesLength must be greater than zero");
    Validator.validateIsTrue(randomSpec.getSeedBytesLength() > 0, "SeedBytesLength must be greater than zero");
  }

}
