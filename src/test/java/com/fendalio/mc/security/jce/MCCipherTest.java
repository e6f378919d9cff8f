/*
 * Builds a secret key spec in memory, with a SunJCE cipher config and a fresh AES key, and calls
 * MCCipher's encrypter and decrypter directly rather than through the command line. With CBC, each
 * encryption draws a new IV, and the ciphertext must carry it for decryption. With NoPadding,
 * encrypting input that is not a whole block must give null instead of throwing. A third test
 * checks that SecureRandomGenerator rejects an unknown algorithm.
 */
package com.fendalio.mc.security.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.fendalio.mc.security.jce.algorithm.MCAlgorithmParametersGenerator;
import com.fendalio.mc.security.jce.random.SecureRandomGenerator;
import com.fendalio.mc.security.jce.random.SecureRandomSpec;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;
import com.fendalio.mc.security.key.SecretKeyEntrySpec;

import javax.crypto.KeyGenerator;

import org.junit.Test;

/**
 * MCCipher with transformations other than the configured AES/ECB: a mode with an IV, and one
 * whose encryption can fail.
 */
public class MCCipherTest {

    /**
     * Only the transformation changes from test to test; the provider, key algorithm, key size and
     * secure random settings are fixed.
     */
    private static SecretKeyEntrySpec secretKey(String transformation) throws Exception {
        MCCipherConfig cipherConfig = new MCCipherConfig();
        cipherConfig.setTransformation(transformation);
        cipherConfig.setProviderName("SunJCE");
        cipherConfig.setAlgorithmParametersGenerator(new MCAlgorithmParametersGenerator());
        SecretKeyEntryConfig skConfig = new SecretKeyEntryConfig();
        skConfig.setAlias("test");
        skConfig.setProviderName("SunJCE");
        skConfig.setAlgorithm("AES");
        skConfig.setKeySize(128);
        skConfig.setCipherConfig(cipherConfig);
        skConfig.setSecureRandom(new SecureRandomSpec("SHA1PRNG", "SUN", 32, 32));
        SecretKeyEntrySpec skSpec = new SecretKeyEntrySpec();
        skSpec.setSecretKeyEntryConfig(skConfig);
        // The key is made directly with the JDK KeyGenerator, so no key store or lockbox is
        // involved.
        skSpec.setSecretKey(KeyGenerator.getInstance("AES").generateKey());
        return skSpec;
    }

    @Test
    public void eachMessageGetsAnIvOfItsOwnThatDecryptionReadsBack() throws Exception {
        SecretKeyEntrySpec skSpec = secretKey("AES/CBC/PKCS5Padding");
        MCCipher encrypter = MCCipher.getEncrypter(skSpec);
        String first = encrypter.encrypt("mcdb-Secret1");
        String second = encrypter.encrypt("mcdb-Secret1");
        // Equal plaintexts giving different ciphertexts shows that each call uses a fresh IV.
        assertNotEquals(first, second);

        MCCipher decrypter = MCCipher.getDecrypter(skSpec);
        // A separate decrypter must read each IV back from its own ciphertext, so both ciphertexts
        // decrypt to the same text.
        assertEquals("mcdb-Secret1", decrypter.decrypt(first));
        assertEquals("mcdb-Secret1", decrypter.decrypt(second));
    }

    @Test
    public void aFailedEncryptionGivesNull() throws Exception {
        // NoPadding takes whole blocks only
        assertNull(MCCipher.getEncrypter(secretKey("AES/ECB/NoPadding")).encrypt("short"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void randomBytesOfAnUnknownAlgorithmAreAnError() {
        // An algorithm name unknown to SecureRandom comes out as an IllegalArgumentException, not
        // as a checked exception.
        SecureRandomGenerator.generate(new SecureRandomSpec("NOSUCH", "SUN", 32, 32));
    }
}
