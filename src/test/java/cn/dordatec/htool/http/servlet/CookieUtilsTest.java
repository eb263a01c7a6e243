/*
 * Tests CookieUtils with a mock request and response. Values are URL-encoded as UTF-8 when set and
 * decoded when read. Path, domain, max age, HttpOnly and Secure are passed through, and delete
 * sends an empty cookie with max age 0.
 */
package cn.dordatec.htool.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CookieUtilsTest {

	@Test
	void setCookieAddsEncodedValueWithAttributes() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CookieUtils.setCookie(response, "user", "张 三", 3600, "example.com", "/app", true, true);

		Cookie cookie = response.getCookie("user");
		// The space becomes '+' in form encoding, and each Chinese character becomes three
		// percent-escaped UTF-8 bytes.
		assertEquals("%E5%BC%A0+%E4%B8%89", cookie.getValue());
		assertEquals("/app", cookie.getPath());
		assertEquals("example.com", cookie.getDomain());
		assertEquals(3600, cookie.getMaxAge());
		assertTrue(cookie.isHttpOnly());
		assertTrue(cookie.getSecure());

		// The short overload defaults the path to "/" and leaves HttpOnly off.
		CookieUtils.setCookie(response, "plain", "v", 60);
		assertEquals("/", response.getCookie("plain").getPath());
		assertFalse(response.getCookie("plain").isHttpOnly());
	}

	@Test
	void readsAndDecodesRequestCookies() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("user", "%E5%BC%A0+%E4%B8%89"), new Cookie("empty", ""));

		assertEquals("张 三", CookieUtils.getCookie(request, "user"));
		assertEquals("none", CookieUtils.getCookie(request, "missing", "none"));
		assertTrue(CookieUtils.containsCookie(request, "user"));
		// A cookie with an empty value counts as absent.
		assertFalse(CookieUtils.containsCookie(request, "empty"));
		// Entries are "name=decodedValue" in request order; an empty value leaves a bare trailing
		// "=".
		assertEquals(Arrays.asList("user=张 三", "empty="), CookieUtils.getCookieList(request));
		assertEquals(Arrays.asList("user", "empty"), CookieUtils.getCookieNames(request));
		// A null request returns the default value.
		assertEquals("none", CookieUtils.getCookie(null, "user", "none"));
		// A request with no cookies gives an empty list, not null.
		assertTrue(CookieUtils.getCookieNames(new MockHttpServletRequest()).isEmpty());
	}

	@Test
	void deleteCookieSendsMaxAgeZero() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CookieUtils.deleteCookie(response, "user");

		Cookie cookie = response.getCookie("user");
		// Max age 0 tells the browser to drop the cookie; the "/" path must match the path it was
		// set with for the deletion to apply.
		assertEquals(0, cookie.getMaxAge());
		assertEquals("", cookie.getValue());
		assertEquals("/", cookie.getPath());
	}
}
