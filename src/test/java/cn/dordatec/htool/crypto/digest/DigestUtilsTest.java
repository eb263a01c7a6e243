/*
 * Checks the DigestUtils hash helpers against fixed lowercase hex digests of "abc" across the
 * String, byte-array and charset overloads. Also covers null input and unusable algorithm names.
 */
package cn.dordatec.htool.crypto.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DigestUtilsTest {

	@Test
	void knownDigestsOfAbc() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.sha1("abc".getBytes(StandardCharsets.UTF_8)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DigestUtils.sha256("abc", "UTF-8"));
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", DigestUtils.sha384("abc"));
		// Only the length is checked: a 64-byte digest is 128 hex characters.
		assertEquals(128, DigestUtils.sha512("abc").length());
		// The String overload matches hashing the UTF-8 bytes; non-ASCII input shows which charset
		// it uses.
		assertEquals(DigestUtils.md5("中文"), DigestUtils.digestHex("中文".getBytes(StandardCharsets.UTF_8), "MD5"));
	}

	@Test
	void nullInNullOutAndBadAlgorithm() {
		assertNull(DigestUtils.md5((String) null));
		assertNull(DigestUtils.digest(null, "MD5"));
		// A blank algorithm name is refused with IllegalArgumentException, while an unknown name
		// fails with some RuntimeException.
		assertThrows(IllegalArgumentException.class, () -> DigestUtils.digest(new byte[1], " "));
		assertThrows(RuntimeException.class, () -> DigestUtils.digestHex("abc", "NO-SUCH"));
	}
}
