package com.caltelin.tabgame.system;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of secrets before they are sent to the server.
 */
public class Security {

	/**
	 * @return the digest of the UTF-8 bytes of value as lower-case hex
	 */
	public static String hash(String value, String algorithm) throws NoSuchAlgorithmException {
		// UTF-8 gives the same digest on every device. An unknown algorithm name throws
		// NoSuchAlgorithmException.
		byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// A negative byte is formatted as its unsigned value, so (byte) -1 gives "ff". Every
			// byte gives two digits, so SHA-256 yields 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
