package com.rsa.jsafe.util;

/**
 * Static helpers that write only to System.out. Every method taking data throws
 * NullPointerException on a null array.
 */
public class Print {
    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    //                        Basic Print Methods (for printing to the screen)
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /** The Constant SIGNATURE_NOT_VERIFIED, providing a text error message when a signature fails to verify. */
    public static final String SIGNATURE_NOT_VERIFIED = "Failure: Signature was not verified.";

    /** The Constant RECOVERED_PLAINTEXT_DOES_NOT_MATCH_ORIGINAL, providing a text error message when recovered plaintext differs from the original. */
    public static final String RECOVERED_PLAINTEXT_DOES_NOT_MATCH_ORIGINAL = "Failure: Recovered plaintext does not match original plaintext.";
    
    /** The Constant UNSUCCESSFUL_SHARED_SECRETS_DO_NOT_MATCH, providing a text error message when shared secrets differ. */
    public static final String UNSUCCESSFUL_SHARED_SECRETS_DO_NOT_MATCH = "Unsuccessful, shared secrets do not match.";
    
    /**
     * This method prints a string representation of the specified plaintext.
     * 
     * @param data
     *            the byte array containing the data to print.
     * @param len
     *            specifies how much of the byte array should be printed.
     */
    public static void plaintext(byte[] data, int len) {
        println("Plaintext: ");
        printBuffer(data, len);
    }
    
    
    /**
     * This method prints a string representation of the specified plaintext.
     * 
     * @param data
     *            the byte array containing the data to print. The entire byte array is printed.
     */
    public static void plaintext(byte[] data) {
        plaintext(data, data.length);
    }
    
    
    /**
     * This method prints a string representation of the specified ciphertext.
     * 
     * @param data
     *            the byte array containing the data to print.
     * @param len
     *            specifies how much of the byte array should be printed.
     */
    public static void ciphertext(byte[] data, int len) {
        println("Ciphertext: ");
        printBuffer(data, len);
    }
    
    
    /**
     * This method prints a string representation of the specified ciphertext.
     * 
     * @param data
     *            the byte array containing the data to print. The entire byte array is printed.
     */
    public static void ciphertext(byte[] data) {
        ciphertext(data, data.length);
    }
    
    /**
     * This method prints a string representation of the specified random bytes.
     * 
     * @param data
     *            the byte array containing the data to print.  The entire byte array is printed.
     */
    public static void generatedRandomBytes(byte[] data) {
        println("Generated Random Bytes: ");
        printBuffer(data, data.length);
    }
    
    /**
     * This method prints a string representation of the recovered plaintext.
     * 
     * @param data
     *            the byte array containing the plaintext.
     * @param len
     *            specifies how much of the byte array should be printed.
     */
    public static void recoveredPlaintext(byte[] data, int len) {
        println("Recovered Plaintext: ");
        printBuffer(data, len);
    }
    
    /**
     * This method prints a string representation of the recovered plaintext.
     * 
     * @param data
     *            the byte array containing the plaintext. The entire byte array is printed.
     */
    public static void recoveredPlaintext(byte[] data) {
        recoveredPlaintext(data, data.length);
    }
    
    /**
     * This method prints a string representation of the specified message.
     * 
     * @param data
     *            the byte array containing the data to print
     * @param len
     *            specifies how much of the byte array should be printed.
     */
    public static void message(byte[] data, int len) {
        println("Message: ");
        printBuffer(data, len);
    }
    
    
    public static void message(byte[] data) {
        message(data, data.length);
    }


    /**
     * This method prints a string representation of the specified message digest.
     * 
     * @param data
     *            the byte array containing the data to print
     * @param len
     *            specifies how much of the byte array should be printed.     
     */
    public static void digest(byte[] data, int len) {
        println("Digest: ");
        printBuffer(data, len);
    }
    
    
    /**
     * This method prints a string representation of the specified message digest.
     * 
     * @param data
     *            the byte array containing the data to print; the entire byte array is printed.
     */
    public static void digest(byte[] data) {
        digest(data, data.length);
    }
    

    public static void signature(byte[] data, int len) {
        println("Signature: ");
        printBuffer(data, len);
    }
    
    public static void signature(byte[] data) {
        signature(data, data.length);
    }

    public static void mac(byte[] data, int len) {
        println("MAC: ");
        printBuffer(data, len);
    }
    
    public static void mac(byte[] data) {
        mac(data, data.length);
    }
    
    public static void salt(byte[] data) {
        println("Salt: ");
        printBuffer(data);
    }
    
    public static void iv(byte[] data) {
        // Unlike the other helpers, the label includes the byte count, for example "The 16 bytes
        // of the IV are:".
        println("The " + data.length + " bytes of the IV are:");
        printBuffer(data);
    }
    
    public static void keyData(String description, byte[] data) {
        println(description + ":");
        printBuffer(data);
    }
    
    /**
     * Convenience method for printing JDK version.
     */
    public static void jdkVersion() {
        println("JDK version is " + System.getProperty("java.version"));
    }
    
    public static void successfulEnding() {
        println("Successful Ending.");
    }
    
    public static void beginSample(String sampleDescription) {
        println("Beginning " + sampleDescription + " Sample.");
    }
    
    public static void sessionInitialized(String libName) {
      println("Session successfully initialized on " + libName);
    }
    
    public static void recoveredPlaintextDoesNotMatchOriginal() {
        println(RECOVERED_PLAINTEXT_DOES_NOT_MATCH_ORIGINAL);
    }
    
    public static void signatureVerifyFailed() {
        println(SIGNATURE_NOT_VERIFIED);
    }
    
    /**
     * Prints the text without a trailing new line.
     * @param textToPrint
     */
    public static void print(String textToPrint) {
        System.out.print(textToPrint);
    }
    
    
    public static void println() {
        System.out.println();
    }

    public static void println(String textToPrint) {
        System.out.println(textToPrint);
    }
    
    public static void printBuffer(byte[] byteArray) {
        printBuffer(byteArray, 0, byteArray.length);
    }
    
    public static void printBuffer(byte[] byteArray, int length) {
        printBuffer(byteArray, 0, length);
    }
    
    /**
     * offset + length must not exceed the array length. Row labels count from 0000 relative to
     * offset, not from the array start.
     */
    public static void printBuffer(byte[] byteArray, int offset, int length) {
        // Sixteen slots, one per column of the ASCII panel. The buffer is reused for every row.
        StringBuffer textLine = new StringBuffer("                ");
        // The first row label is printed up front, so even a zero-length buffer produces one row.
        print("  0000: ");
        
        for (int i=0; i<length; i++) {
            // A row is closed before every sixteenth byte except the first, because the first
            // label is already printed.
            if ((i % 16 == 0) && (i != 0)) {
                println("[" + textLine + "]");
                print("  " + hexString(i, 4) + ": ");
                
                for (int j=0; j<16; j++) {
                    textLine.setCharAt(j, ' ');
                }
            }
            
            // hexString masks nibbles, so negative bytes still print as two digits; for example -1
            // prints "FF".
            print(hexString(byteArray[i + offset], 2) + " ");
        
            // Only bytes 32..126 are shown as characters. Bytes that are negative as signed Java
            // bytes (unsigned 128..255) and 127 appear as '.'.
            if (byteArray[i + offset] >= 32 && byteArray[i + offset] <= 127 && byteArray[i + offset] != 127) {
                textLine.setCharAt(i % 16, (char) byteArray[i + offset]);
            } else {
                textLine.setCharAt(i % 16, '.');
            }
        }
        
        // Pads missing hex columns so the ASCII panel lines up. For example, 20 bytes leave 4 on
        // the last row, so 12 blanks of three characters are printed; 0 bytes pad all 16.
        if (length % 16 != 0 || length == 0) {
            for (int i=0; i<(16 - (length % 16)); i++) {
                print("   ");
            }
        }
        
        println("[" + textLine + "]");
    }
    
    private static String hexString(int value, int padding) {
        String hexString = "0123456789ABCDEF";
        // padding must not exceed the length of the blank literal, or substring throws.
        StringBuffer tempString = new StringBuffer("                                                                              ".substring(0, padding));
        int offset = padding - 1;
        
        for (int i=0; i<padding; i++) {
            // Only the low padding nibbles are kept; for example value 0x12345 with padding 4
            // gives "2345", and 0x1A gives "001A".
            tempString.setCharAt(offset - i, hexString.charAt((value >> (i * 4)) & 0xf));
        }

        return tempString.toString();
    }
    
    /**
     * Return a byte array representing a hexadecimal string. The hex string shall have even length.
     */
    public static byte[] hexStringToByteArray(String hexString) {
       
        // An odd-length string silently drops its last character; for example "0aFF" gives {0x0A,
        // (byte) 0xFF}.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i=0; i < bytes.length; i++) {
            bytes[i] = (byte)((Character.digit(hexString.charAt(i * 2), 16) << 4) 
                      | Character.digit(hexString.charAt(i * 2 + 1), 16));
        }  
        return bytes;    
    }

    
    /**
     * Convenience method for printing out ASCII representations of a byte buffer.
     * @param byteArray the byte array to print
     * @param arrayLen the number of bytes to print.
     */
    public static void printBufferAsASCII(byte[] byteArray, int arrayLen) {
        for (int i=0; i<arrayLen; i++) {
            // Bytes are sign-extended to char, so negative values become characters from U+FF80 to
            // U+FFFF.
            print(String.valueOf((char)byteArray[i]));
        }
    }

    /**
     * Convenience method for comparing the first bytes of two buffers.
     * @param bufferA the first buffer
     * @param bufferB the second buffer
     * @param length the number of bytes to compare.
     * @return true if the compared bytes are equal
     */
    public static boolean compareBuffers(byte[] bufferA, byte[] bufferB, int length) {
    	// length must not exceed either array. Only that prefix is compared, and a length of 0
    	// returns true.
    	for (int i=0; i< length; i++) {
    		if (bufferA[i] != bufferB[i]) return false;
    	}
    	return true;
    }
}
