package com.pelvetra.gero.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class HashUtils {

	/**
	 * Prefix, a random int 0–254 and the value are hashed ten times. Each round hashes the
	 * previous hex string, so equal inputs give up to 255 results.
	 */
	public static String hashWithRandomSalt(String value) {
		String salt = "HASH_SALT_PLACEHOLDER";
		SecureRandom secureRandom = new SecureRandom();
		salt = new StringBuffer().append(salt)
				.append(secureRandom.nextInt(255)).append(value).toString();
		for (int i = 0; i < 10; ++i) {
			try {
				salt = sha512Hex(salt);
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return salt;
	}

	/**
	 * Bytes come from the platform default charset. The 64 digest bytes become 128 lowercase hex
	 * characters.
	 */
	private static String sha512Hex(String value)
			throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		digest.update(value.getBytes());
		byte[] digestBytes = digest.digest();
		StringBuffer hexStringBuffer = new StringBuffer();
		for (int i = 0; i < digestBytes.length; i++) {
			hexStringBuffer.append(Integer.toString((digestBytes[i] & 0xff)
					+ 0x100, 16).substring(1));
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < digestBytes.length; i++) {
			String c = Integer.toHexString(0xFF & digestBytes[i]);
			// Pads single digits, e.g. 0x0a becomes "0a".
			if (c.length() == 1)
				buf.append('0');
			buf.append(c);
		}

		return buf.toString();
	}
}
