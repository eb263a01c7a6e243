/*
 * Computes message digests with MD5, SHA-1, SHA-256, SHA-384, SHA-512 or any algorithm name that
 * MessageDigest accepts, and turns the bytes into a string through the inherited toHexString.
 * String input is first encoded to bytes, using UTF-8 when no charset is given. It then goes to
 * digestHex(byte[], String), which calls digest. Each call gets a new MessageDigest instance, so
 * no digest state is shared between calls or threads.
 */
package cn.dordatec.htool.crypto.digest;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils extends Hex {

	private static final String MD5 = "MD5";

	private static final String SHA1 = "SHA-1";

	private static final String SHA256 = "SHA-256";

	private static final String SHA384 = "SHA-384";

	private static final String SHA512 = "SHA-512";

	public static String md5(String str) {
		return digestHex(str, MD5);
	}

	public static String md5(String str, String charsetName) {
		return digestHex(str, charsetName, MD5);
	}

	public static String md5(byte[] data) {
		return digestHex(data, MD5);
	}

	public static String sha1(String str) {
		return digestHex(str, SHA1);
	}

	public static String sha1(String str, String charsetName) {
		return digestHex(str, charsetName, SHA1);
	}

	public static String sha1(byte[] data) {
		return digestHex(data, SHA1);
	}

	public static String sha256(String str) {
		return digestHex(str, SHA256);
	}

	public static String sha256(String str, String charsetName) {
		return digestHex(str, charsetName, SHA256);
	}

	public static String sha256(byte[] data) {
		return digestHex(data, SHA256);
	}

	public static String sha384(String str) {
		return digestHex(str, SHA384);
	}

	public static String sha384(String str, String charsetName) {
		return digestHex(str, charsetName, SHA384);
	}

	public static String sha384(byte[] data) {
		return digestHex(data, SHA384);
	}

	public static String sha512(String str) {
		return digestHex(str, SHA512);
	}

	public static String sha512(String str, String charsetName) {
		return digestHex(str, charsetName, SHA512);
	}

	public static String sha512(byte[] data) {
		return digestHex(data, SHA512);
	}

	/**
	 * Null data returns null even when the algorithm is blank, because the data check comes first.
	 * An unknown algorithm name becomes an unchecked RuntimeException that wraps the
	 * NoSuchAlgorithmException, so callers have no checked exception to handle.
	 */
	public static byte[] digest(byte[] data, String algorithm) {
		if (data == null) {
			return null;
		}
		if (algorithm == null || algorithm.trim().length() == 0) {
			throw new IllegalArgumentException("algorithm 不能为空");
		}

		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("不支持的摘要算法: " + algorithm, e);
		}
	}

	public static String digestHex(byte[] data, String algorithm) {
		byte[] digest = digest(data, algorithm);
		// When data is null, digest is null here, and that null is passed to toHexString
		// unchanged.
		return toHexString(digest);
	}

	public static String digestHex(String data, String algorithm) {
		return digestHex(data, "UTF-8", algorithm);
	}

	public static String digestHex(String data, String charsetName, String algorithm) {
		// Returning early avoids calling getBytes on null, so null text gives null without the
		// charset or algorithm being checked.
		if (data == null) {
			return null;
		}
		// A null or blank charsetName falls back to UTF-8. An unknown or malformed name makes
		// Charset.forName throw an unchecked exception.
		Charset charset = getCharset(charsetName);
		return digestHex(data.getBytes(charset), algorithm);
	}

	private static Charset getCharset(String charsetName) {
		return charsetName == null || charsetName.trim().length() == 0
				? StandardCharsets.UTF_8
				: Charset.forName(charsetName);
	}
}
