package com.fendalio.mc.security.jce;

import com.fendalio.mc.common.Validator;
import com.fendalio.mc.security.key.SecretKeyEntrySpec;
import com.rsa.tools.base64.Base64Simple;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

/**
 * Wraps a JCE Cipher built from a secret key entry. String results are Base64 text behind a
 * "{ALG}" prefix taken from the cipher's algorithm.
 */
public class MCCipher {

    static private Logger logger = Logger.getLogger(MCCipher.class.getName());
    /**
     * Prefix sign for the encrypted message
     */
    static private final String startPrefixSign = "{";
    /**
     * Suffix sign for the encrypted message.
     */
    static private final String endPrefixSign = "}";

    private String algPrefix;

    protected Cipher cipher;

    private boolean initialized = false;

    private SecretKeyEntrySpec skSpec;

    private byte[] algParamsBytes;

    /**
     * Private; callers use getEncrypter or getDecrypter so that every instance goes through
     * initialize in a single mode. The key entry's algorithm must equal the cipher config's
     * algorithm.
     */
    private MCCipher(SecretKeyEntrySpec skSpec) throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException {

        this.skSpec = skSpec;

        MCCipherConfig cipherConfig = skSpec.getSecretKeyEntryConfig().getCipherConfig();

        if (!skSpec.getSecretKeyEntryConfig().getAlgorithm().equals(cipherConfig.getAlgorithm())) {
            throw new IllegalArgumentException(
                    "ERROR: Secret Key does not fit to assigned Algorithm: "
                            + skSpec.getSecretKeyEntryConfig().getAlias() + " <=> "
                            + cipherConfig.getTransformation()
            );
        }

        cipher = Cipher.getInstance(cipherConfig.getTransformation(), cipherConfig.getProviderName());
    }

    public static MCCipher getEncrypter(SecretKeyEntrySpec skSpec) throws NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException {
        MCCipher cipher = new MCCipher(skSpec);
        cipher.initialize(Cipher.ENCRYPT_MODE);
        return cipher;
    }

    public static MCCipher getDecrypter(SecretKeyEntrySpec skSpec) throws NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException {
        MCCipher cipher = new MCCipher(skSpec);
        cipher.initialize(Cipher.DECRYPT_MODE);
        return cipher;
    }

    /**
     * @return the cipher initialized or not.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialize cipher.
     * 
     * @throws InvalidKeyException
     */
    private void initialize(int opmode) throws InvalidKeyException {

        initialized = false;

        try {

            MCCipherConfig cipherConfig = skSpec.getSecretKeyEntryConfig().getCipherConfig();

            // Writes the cipher's actual block size back into the shared cipher config.
            cipherConfig.setBlockSize(cipher.getBlockSize());

            logger.finer("Cipher Transformation: " + cipherConfig.getTransformation());
            logger.finer("Cipher Provider: " + cipher.getProvider());
            logger.finer("Algorithm BlockSize: " + cipherConfig.getBlockSize());
            logger.finer("Secret Key size: " + skSpec.getSecretKeyEntryConfig().getKeySize());

            // The parameters come from the configured generator. Their encoding is kept so that
            // encrypt(String) can prepend it to the ciphertext; in decrypt mode it gives the length
            // of the parameters that decrypt(String) takes from the head of the message.
            AlgorithmParameters algParams = cipherConfig
                    .getAlgorithmParametersGenerator()
                    .getAlgorithmParameters(skSpec.getSecretKeyEntryConfig());

            if (algParams != null) {
                algParamsBytes = algParams.getEncoded();
            }

            cipher.init(opmode, skSpec.getSecretKey(), algParams);

            // Example: algorithm "AES/CBC/PKCS5Padding" gives the prefix "{AES}".
            algPrefix = startPrefixSign + cipher.getAlgorithm().split("/")[0] + endPrefixSign;

            initialized = true;
        } catch (InvalidKeyException e) {

            // An illegal key size points to the JCE jurisdiction policy; a hint is logged, then a
            // new exception carrying only the message is thrown.
            if (e.getMessage().contains("Illegal key size")) {
                logger.severe("ERROR: Check installation of Java JCE Unlimited Strength Jurisdiction Policy Files (which are needed for Triple DES, AES-192 and AES-256);"
                );
            }
            throw new InvalidKeyException(e.getMessage());

        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
            throw new IllegalArgumentException("ERROR: " + e.getMessage(), e);
        }
    }

    /**
     * Encrypt the clear text.
     * 
     * @param messageBytes the clear text.
     * @return the cipher text.
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] encrypt(byte[] messageBytes)
            throws IllegalArgumentException, IllegalBlockSizeException, BadPaddingException {
        Validator.validateNotNull(messageBytes, "ERROR: messageBytes cannot be null");
        if (!isInitialized()) {
            throw new IllegalArgumentException("ERROR: MC Cipher is not initialized yet.");
        }
        return cipher.doFinal(messageBytes);
    }

    /**
     * Encrypt the clear text. Prepends specified parameterBytes to encrypted message bytes
     * 
     * @param messageBytes the clear text.
     * @return the cipher text.
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] encrypt(byte[] messageBytes, byte[] parameterBytes)
            throws IllegalArgumentException, IllegalBlockSizeException, BadPaddingException {

        Validator.validateNotNull(parameterBytes, "ERROR: parameterBytes cannot be null");

        byte[] encryptedBytes = encrypt(messageBytes);

        byte[] result = new byte[parameterBytes.length + encryptedBytes.length];

        System.arraycopy(parameterBytes, 0, result, 0, parameterBytes.length);
        System.arraycopy(encryptedBytes, 0, result, parameterBytes.length, encryptedBytes.length);

        return result;
    }

    /**
     * Decrypt the cipher text.
     * 
     * @param encryptedMessageBytes the cipher text.
     * @return the clear text.
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] decrypt(byte[] encryptedMessageBytes) throws IllegalBlockSizeException, BadPaddingException {
        Validator.validateNotNull(encryptedMessageBytes, "ERROR: EncryptedMessageBytes cannot be null");
        if (!isInitialized()) {
            throw new IllegalArgumentException("ERROR: MC Cipher is not initialized yet.");
        }
        return cipher.doFinal(encryptedMessageBytes);
    }

    /**
     * Encrypts data for specified message.
     * 
     * @param message String
     * @return String ciphered text
     */
    public String encrypt(String message) {
        // Each message gets parameters of its own (a new IV), whose bytes lead its ciphertext.
        // When none are generated, the ciphertext gets no parameter prefix.
        if (algParamsBytes != null) {
            try {
                initialize(Cipher.ENCRYPT_MODE);
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException("ERROR: " + e.getMessage(), e);
            }
        }
        return encrypt(message, algParamsBytes);
    }

    public String encrypt(String message, byte[] parameterBytes) {
        return encrypt(message, Charset.defaultCharset(), parameterBytes);
    }

    /**
     * Returns null for empty input and for input that already starts with the prefix, so a value
     * is not wrapped twice, and when encryption fails. The charset has to match the one used to
     * decrypt.
     */
    public String encrypt(String message, Charset charset, byte[] parameterBytes) {

        if (StringUtils.isEmpty(message)) {
            logger.warning("WARNING: Nothing to encrypt. Message is null or empty.");
            return null;
        }

        if (message.startsWith(algPrefix)) {
            logger.warning("WARNING: Message has been already encrypted with " + algPrefix);
            return null;
        }

        String encryptedMessage = null;
        try {
            byte[] messageBytes = message.getBytes(charset);

            byte[] encryptedBytes = (parameterBytes == null)
                    ? encrypt(messageBytes)
                    : encrypt(messageBytes, parameterBytes);

            encryptedMessage = algPrefix + Base64Simple.encode(encryptedBytes);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }

        return encryptedMessage;
    }

    /**
     * Decrypts data for specified message.
     * 
     * @param encryptedMessage String
     * @return String clear text
     */
    public String decrypt(String encryptedMessage) {
        return decrypt(encryptedMessage, Charset.defaultCharset());
    }

    /**
     * Returns null for empty input, for input without the prefix, and for any decode or decrypt
     * failure, which is logged as a warning.
     */
    public String decrypt(String encryptedMessage, Charset charset) {

        if (StringUtils.isEmpty(encryptedMessage)) {
            logger.warning("WARNING: Nothing to decrypt. Message is null or empty.");
            return null;
        }

        if (!encryptedMessage.startsWith(algPrefix)) {
            logger.warning("WARNING: Message has not been encrypted with " + algPrefix);
            return null;
        }

        String decryptedMessage = null;
        try {
            // The prefix is stripped before Base64 decoding.
            byte[] encryptedMessageBytes = Base64Simple.decode(encryptedMessage.substring(algPrefix.length()));

            // A message encrypted with parameters starts with them: the cipher takes them from there.
            if (algParamsBytes != null) {
                AlgorithmParameters algParams = AlgorithmParameters.getInstance(
                        skSpec.getSecretKeyEntryConfig().getAlgorithm(), skSpec.getSecretKeyEntryConfig().getProviderName());
                algParams.init(Arrays.copyOf(encryptedMessageBytes, algParamsBytes.length));
                cipher.init(Cipher.DECRYPT_MODE, skSpec.getSecretKey(), algParams);
                encryptedMessageBytes = Arrays.copyOfRange(encryptedMessageBytes, algParamsBytes.length, encryptedMessageBytes.length);
            }

            byte[] decryptedMessageBytes = decrypt(encryptedMessageBytes);

            decryptedMessage = new String(decryptedMessageBytes, charset);

        } catch (Exception e) {
            logger.log(Level.WARNING, "WARNING: " + e.getMessage(), e);
        }
        return decryptedMessage;
    }

    public BigInteger encrypt(BigInteger bigInteger) {
        throw new NotImplementedException();
    }

    public BigInteger decrypt(BigInteger bigInteger) {
        throw new NotImplementedException();
    }

    public BigDecimal encrypt(BigDecimal bigDecimal) {
        throw new NotImplementedException();
    }

    public BigDecimal decrypt(BigDecimal bigDecimal) {
        throw new NotImplementedException();
    }
}
