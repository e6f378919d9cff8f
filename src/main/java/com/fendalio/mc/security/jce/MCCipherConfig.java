/*
 * Holds the settings of one cipher as a plain bean. The algorithm and the mode are not stored:
 * each call cuts them out of the transformation string again, so they always follow the latest
 * transformation that was set.
 */
package com.fendalio.mc.security.jce;

import com.fendalio.mc.security.jce.algorithm.IMCAlgorithmParametersGenerator;

/**
 * Configuration of a cipher: its transformation "algorithm/mode/padding" (e.g.
 * "AES/ECB/PKCS5Padding"), its provider and the generator of its algorithm parameters.
 */
public class MCCipherConfig {

    private String transformation;
    private String providerName;
    private int blockSize;
    private IMCAlgorithmParametersGenerator algorithmParametersGenerator;

    /**
     * Splits on "/" and keeps the first part, so "AES/ECB/PKCS5Padding" gives "AES". A
     * transformation with no slash gives back the whole string, and a null transformation throws
     * NullPointerException.
     */
    public String getAlgorithm() {
        return transformation.split("/")[0];
    }

    /**
     * Keeps the second part, which is "ECB" for the example above. A transformation with only an
     * algorithm, such as "AES", has no second part, so this throws ArrayIndexOutOfBoundsException.
     */
    public String getMode() {
        return transformation.split("/")[1];
    }

    public String getTransformation() {
        return transformation;
    }

    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public IMCAlgorithmParametersGenerator getAlgorithmParametersGenerator() {
        return algorithmParametersGenerator;
    }

    public void setAlgorithmParametersGenerator(IMCAlgorithmParametersGenerator algorithmParametersGenerator) {
        this.algorithmParametersGenerator = algorithmParametersGenerator;
    }
}
