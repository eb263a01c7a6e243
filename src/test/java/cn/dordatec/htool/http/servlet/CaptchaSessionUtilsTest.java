/*
 * Tests the servlet helpers around captcha codes. A code is generated and kept as a session
 * attribute under a key, "captcha" by default. It is then either written to the response as a PNG
 * or returned as a data URI. validate compares the input with the stored code and by default
 * clears it whether or not it matched, so each code can be checked only once.
 */
package cn.dordatec.htool.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CaptchaSessionUtilsTest {

	@Test
	void createAndWriteStoresCodeAndWritesPng() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();

		// The default overload stores the code under "captcha" and writes a 120 by 40 PNG with
		// headers that stop caching, so a reload fetches a new image.
		String code = CaptchaSessionUtils.createAndWrite(request, response);
		assertEquals(code, request.getSession().getAttribute("captcha"));
		assertEquals(code, CaptchaSessionUtils.getCode(request, "captcha"));
		assertEquals("image/png", response.getContentType());
		assertEquals("no-cache, no-store, must-revalidate", response.getHeader("Cache-Control"));
		assertEquals("No-cache", response.getHeader("Pragma"));
		assertEquals("0", response.getHeader("Expires"));

		// Reads the response body back as an image to confirm the default size.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(120, image.getWidth());
		assertEquals(40, image.getHeight());
	}

	@Test
	void validateAcceptsStoredCodeOnceThenClears() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		String code = CaptchaSessionUtils.createAndStore(request, "login", 5);
		assertEquals(5, code.length());

		// A leading space and lowercase still pass, so the default check trims and ignores case.
		assertTrue(CaptchaSessionUtils.validate(request, "login", " " + code.toLowerCase()));
		// After a check the stored code reads back as an empty string, not null.
		assertEquals("", CaptchaSessionUtils.getCode(request, "login"));
		assertFalse(CaptchaSessionUtils.validate(request, "login", code));

		// 输入错误同样清除，不能反复尝试
		code = CaptchaSessionUtils.createAndStore(request);
		assertFalse(CaptchaSessionUtils.validate(request, "captcha", "wrong"));
		assertFalse(CaptchaSessionUtils.validate(request, "captcha", code));

		// With both flags false, the comparison is case-sensitive and a failed try does not clear
		// the code, so the exact value still passes afterwards.
		CaptchaSessionUtils.setCode(request, "keep", "AbC3");
		assertFalse(CaptchaSessionUtils.validate(request, "keep", "abc3", false, false));
		assertTrue(CaptchaSessionUtils.validate(request, "keep", "AbC3", false, false));
		CaptchaSessionUtils.clear(request, "keep");
		assertEquals("", CaptchaSessionUtils.getCode(request, "keep"));
	}

	@Test
	void createBase64AndStoreGivesImageForStoredCode() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		String image = CaptchaSessionUtils.createBase64AndStore(request, "captcha", 4, 120, 40);
		assertTrue(image.startsWith("data:image/png;base64,"));
		assertEquals(4, CaptchaSessionUtils.getCode(request, "captcha").length());
		// A null request gives an empty code instead of failing.
		assertEquals("", CaptchaSessionUtils.getCode(null, "captcha"));
	}
}
