package com.zaldeza.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way password encoding. The client sends the encoded form and the server stores and compares
 * that same form, so both sides call this method.
 */
public final class PwdEncryptor {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private PwdEncryptor() {
	}

	/** The SHA-256 digest of the password's UTF-8 bytes, as 64 lower-case hex characters. */
	public static char[] encyptBySubClass(char[] password) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-256.
			throw new IllegalStateException(e);
		}
		char[] ret = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			ret[2 * i] = HEX[(digest[i] >> 4) & 0xF];
			ret[2 * i + 1] = HEX[digest[i] & 0xF];
		}
		return ret;
	}
}
