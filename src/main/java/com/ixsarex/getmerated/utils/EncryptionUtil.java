package com.ixsarex.getmerated.utils;

/**
 * Encoding of the device id sent as "g" to Session/Add.
 */
public class EncryptionUtil {

    /**
     * XORs each character of data with the key, repeated as needed. Each result character stays
     * below 256, so the result can be taken as ISO-8859-1 bytes.
     */
    public static String encrypt(String data, String key) {
        StringBuilder result = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++) {
            result.append((char) ((data.charAt(i) ^ key.charAt(i % key.length())) & 0xFF));
        }
        return result.toString();
    }
}
