/*
 * Hands out one shared instance through double-checked lazy creation, and produces fresh 16-byte
 * SM4 keys from SecureRandom.
 */
package org.cyletra.certman.sm4;

import java.security.SecureRandom;

public class SM4Key {

    private SM4Key() {
    };

    private static SM4Key instance = null;

    public static SM4Key getInstance() {

        if (null == instance) {
            synchronized (SM4Key.class) {
                if (null == instance) {
                    instance = new SM4Key();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a new 16-byte array filled by a fresh SecureRandom; the null return is reached only
     * if that filling throws.
     */
    public byte[] genSM4Key() {

        byte[] key = null;

        try {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            return key;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static void main(String[] args) {
    }
}
