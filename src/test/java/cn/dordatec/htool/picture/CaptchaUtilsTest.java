/*
 * Tests CaptchaUtils. Code generation clamps the requested length and draws from a character set
 * without 0, 1, I, O, i, l or o. validate trims and by default ignores case. toBase64 renders a
 * PNG data URI and raises small sizes to a minimum.
 */
package cn.dordatec.htool.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class CaptchaUtilsTest {

	/**
	 * Checks and strips the data URI prefix, then decodes the Base64 PNG; QrCodeUtilsTest also
	 * uses it.
	 */
	static BufferedImage readDataUri(String dataUri) throws Exception {
		String prefix = "data:image/png;base64,";
		assertTrue(dataUri.startsWith(prefix), dataUri);
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(dataUri.substring(prefix.length()))));
	}

	@Test
	void generatesCodeOfAllowedLengthAndCharacters() {
		String code = CaptchaUtils.generateCode(6);
		assertTrue(code.matches("[2-9A-HJ-NP-Za-hjkmnp-z]{6}"), code);
		assertEquals(4, CaptchaUtils.generateCode().length());
		// A length of 1 is raised to 3 and 20 is cut to 8; no argument gives 4.
		assertEquals(3, CaptchaUtils.generateCode(1).length());
		assertEquals(8, CaptchaUtils.generateCode(20).length());
	}

	@Test
	void validateIgnoresCaseAndTrimsAndRefusesBlank() {
		assertTrue(CaptchaUtils.validate("AbC3", " abc3 "));
		// The false flag makes the comparison case-sensitive, so "abc3" no longer matches "AbC3".
		assertFalse(CaptchaUtils.validate("AbC3", "abc3", false));
		assertFalse(CaptchaUtils.validate("AbC3", "  "));
		assertFalse(CaptchaUtils.validate(null, "abc3"));
	}

	@Test
	void toBase64DecodesToPngOfAskedSize() throws Exception {
		BufferedImage image = readDataUri(CaptchaUtils.toBase64("AbC3", 100, 30));
		assertEquals(100, image.getWidth());
		assertEquals(30, image.getHeight());
		// A request below the minimum comes out as 60 by 24.
		image = readDataUri(CaptchaUtils.toBase64("AbC3", 10, 10));
		assertEquals(60, image.getWidth());
		assertEquals(24, image.getHeight());
	}
}
