/*
 * Singleton that produces 8-byte random values from SecureRandom and keeps the most recent one, so
 * another caller can read back the value last generated.
 */
package oaf.datahub.protocol;

import java.security.SecureRandom;

public class AuthDataFactory {

    public static final int SIZE_3DES = 8;

    private static AuthDataFactory ourInstance = new AuthDataFactory();

    private SecureRandom random;

    private byte[] plaintext;

    public static AuthDataFactory getInstance() {
        return ourInstance;
    }

    private AuthDataFactory() {
        random = new SecureRandom();
    }

    public byte[] getPlaintext() {
        return plaintext;
    }

    /**
     * Each call creates a fresh array and replaces the stored one; getPlaintext returns the same
     * array object, and it stays null until the first call.
     */
    public byte[] gen3DES() {
        byte[] plaintext = new byte[SIZE_3DES];
        random.nextBytes(plaintext);
        this.plaintext = plaintext;
        return plaintext;
    }
}
