/*
 * Makes the random bytes by filling a new array of the requested size from a SHA1PRNG
 * SecureRandom.
 */
package com.ralverio.companionutil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random bytes for the session keys.
 */
final class CompanionUtilRandom {
    private CompanionUtilRandom() {
    }

    static byte[] randomBytes(int size) throws NoSuchAlgorithmException {
        byte[] bytes = new byte[size];
        // getInstance throws NoSuchAlgorithmException when no provider offers SHA1PRNG.
        SecureRandom.getInstance("SHA1PRNG").nextBytes(bytes);
        return bytes;
    }
}
