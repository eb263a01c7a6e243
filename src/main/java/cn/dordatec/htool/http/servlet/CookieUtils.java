/*
 * Reads, writes and deletes servlet cookies through reflection, so callers pass the request or
 * response as a plain Object and either the jakarta or the javax Cookie class can be used. Writers
 * build a Cookie, set its attributes and pass it to the response's addCookie. Readers walk the
 * array returned by getCookies. Values are UTF-8 URL-encoded on write and decoded on read. The
 * resolved Cookie class is cached in one shared field, and public methods swallow exceptions and
 * return their default or do nothing.
 */
package cn.dordatec.htool.http.servlet;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CookieUtils {

	private static final String DEFAULT_PATH = "/";

	private static final String EMPTY = "";

	private static final int DELETE_MAX_AGE = 0;

	/**
	 * Shared by all threads and null until a lookup succeeds; volatile so the unlocked read in
	 * getCookieClass sees a fully assigned value.
	 */
	private static volatile Class<?> COOKIE_CLASS;

	public static void setCookie(Object response, String name, String value, int expiry) {
		setCookie(response, name, value, expiry, null, DEFAULT_PATH, false, false);
	}

	public static void setCookie(Object response, String name, String value, int expiry, String domain) {
		setCookie(response, name, value, expiry, domain, DEFAULT_PATH, false, false);
	}

	public static void setCookie(Object response, String name, String value, int expiry, String domain, String path) {
		setCookie(response, name, value, expiry, domain, path, false, false);
	}

	/**
	 * Any failure is silent, from no Cookie class to a response without a public
	 * addCookie(Cookie), so the caller cannot tell that nothing was written.
	 */
	public static void setCookie(Object response, String name, String value, int expiry, String domain, String path, boolean httpOnly, boolean secure) {
		if (response == null || isBlank(name)) {
			return;
		}
		try {
			Class<?> cookieClass = getCookieClass();
			if (cookieClass == null) {
				return;
			}
			// The value is URL-encoded so characters a cookie cannot carry survive: "a b&c" is
			// sent as "a+b%26c" and getCookie decodes it back.
			Object cookie = cookieClass.getConstructor(String.class, String.class).newInstance(name, encode(value));
			// Each setter goes through invokeVoidMethod, which ignores its own errors, so a
			// missing setter does not stop the remaining setters or addCookie.
			invokeVoidMethod(cookie, "setMaxAge", new Class<?>[] { int.class }, new Object[] { expiry });
			invokeVoidMethod(cookie, "setPath", new Class<?>[] { String.class }, new Object[] { normalizePath(path) });
			if (!isBlank(domain)) {
				invokeVoidMethod(cookie, "setDomain", new Class<?>[] { String.class }, new Object[] { domain });
			}
			invokeVoidMethod(cookie, "setHttpOnly", new Class<?>[] { boolean.class }, new Object[] { httpOnly });
			invokeVoidMethod(cookie, "setSecure", new Class<?>[] { boolean.class }, new Object[] { secure });

			// getMethod matches the exact parameter type, so addCookie is found only if it is
			// declared for the Cookie class loaded here.
			Method addCookieMethod = response.getClass().getMethod("addCookie", cookieClass);
			addCookieMethod.invoke(response, cookie);
		} catch (Exception ignored) {
		}
	}

	public static String getCookie(Object request, String name) {
		return getCookie(request, name, EMPTY);
	}

	/**
	 * Returns the decoded value of the first cookie whose name matches exactly, including case;
	 * later duplicates are ignored. A match with an empty or null value gives "", not
	 * defaultValue.
	 */
	public static String getCookie(Object request, String name, String defaultValue) {
		if (request == null || isBlank(name)) {
			return defaultValue;
		}
		try {
			Object cookies = getCookies(request);
			if (cookies == null) {
				return defaultValue;
			}
			int len = Array.getLength(cookies);
			for (int i = 0; i < len; i++) {
				Object cookie = Array.get(cookies, i);
				String cookieName = invokeStringMethod(cookie, "getName", new Class<?>[0], new Object[0]);
				if (name.equals(cookieName)) {
					String cookieValue = invokeStringMethod(cookie, "getValue", new Class<?>[0], new Object[0]);
					return decode(cookieValue);
				}
			}
		} catch (Exception ignored) {
		}
		return defaultValue;
	}

	/**
	 * Because the lookup defaults to "", a cookie that exists with an empty value reports false,
	 * the same as an absent one.
	 */
	public static boolean containsCookie(Object request, String name) {
		return !EMPTY.equals(getCookie(request, name, EMPTY));
	}

	/**
	 * Entries are name=decodedValue in getCookies order; an exception partway keeps the entries
	 * already added.
	 */
	public static List<String> getCookieList(Object request) {
		List<String> cookieList = new ArrayList<String>();
		if (request == null) {
			return cookieList;
		}
		try {
			Object cookies = getCookies(request);
			if (cookies == null) {
				return cookieList;
			}
			int len = Array.getLength(cookies);
			for (int i = 0; i < len; i++) {
				Object cookie = Array.get(cookies, i);
				String name = invokeStringMethod(cookie, "getName", new Class<?>[0], new Object[0]);
				String value = invokeStringMethod(cookie, "getValue", new Class<?>[0], new Object[0]);
				cookieList.add(name + "=" + decode(value));
			}
		} catch (Exception ignored) {
		}
		return cookieList;
	}

	public static List<String> getCookieNames(Object request) {
		List<String> nameList = new ArrayList<String>();
		if (request == null) {
			return nameList;
		}
		try {
			Object cookies = getCookies(request);
			if (cookies == null) {
				return nameList;
			}
			int len = Array.getLength(cookies);
			for (int i = 0; i < len; i++) {
				Object cookie = Array.get(cookies, i);
				String name = invokeStringMethod(cookie, "getName", new Class<?>[0], new Object[0]);
				nameList.add(name);
			}
		} catch (Exception ignored) {
		}
		return nameList;
	}

	public static void deleteCookie(Object response, String name) {
		deleteCookie(response, name, null, DEFAULT_PATH);
	}

	public static void deleteCookie(Object response, String name, String domain) {
		deleteCookie(response, name, domain, DEFAULT_PATH);
	}

	/**
	 * Max age 0 tells the browser to drop the cookie, but only if path and domain match those it
	 * was set with.
	 */
	public static void deleteCookie(Object response, String name, String domain, String path) {
		if (response == null || isBlank(name)) {
			return;
		}
		try {
			Class<?> cookieClass = getCookieClass();
			if (cookieClass == null) {
				return;
			}
			Object cookie = cookieClass.getConstructor(String.class, String.class).newInstance(name, EMPTY);
			invokeVoidMethod(cookie, "setPath", new Class<?>[] { String.class }, new Object[] { normalizePath(path) });
			invokeVoidMethod(cookie, "setMaxAge", new Class<?>[] { int.class }, new Object[] { DELETE_MAX_AGE });
			if (!isBlank(domain)) {
				invokeVoidMethod(cookie, "setDomain", new Class<?>[] { String.class }, new Object[] { domain });
			}

			Method addCookieMethod = response.getClass().getMethod("addCookie", cookieClass);
			addCookieMethod.invoke(response, cookie);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Null covers both a request without a public getCookies and a failed call; callers treat it
	 * as having no cookies.
	 */
	private static Object getCookies(Object request) {
		try {
			Method getCookies = request.getClass().getMethod("getCookies");
			return getCookies.invoke(request);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * The unlocked check serves the cached case, and the second check inside the lock stops two
	 * threads from loading twice. jakarta is tried before javax. If neither is found, null is
	 * returned and nothing is cached, so the lookup runs again on the next call.
	 */
	private static Class<?> getCookieClass() {
		if (COOKIE_CLASS != null) {
			return COOKIE_CLASS;
		}
		synchronized (CookieUtils.class) {
			if (COOKIE_CLASS != null) {
				return COOKIE_CLASS;
			}
			try {
				COOKIE_CLASS = Class.forName("jakarta.servlet.http.Cookie");
			} catch (ClassNotFoundException ignored) {
				try {
					COOKIE_CLASS = Class.forName("javax.servlet.http.Cookie");
				} catch (ClassNotFoundException e) {
					return null;
				}
			}
			return COOKIE_CLASS;
		}
	}

	private static void invokeVoidMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			return;
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			method.invoke(target, args);
		} catch (Exception ignored) {
		}
	}

	private static String invokeStringMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			return null;
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			Object value = method.invoke(target, args);
			return value == null ? null : String.valueOf(value);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * A blank or null path becomes "/", which makes the cookie visible to the whole site.
	 */
	private static String normalizePath(String path) {
		return isBlank(path) ? DEFAULT_PATH : path;
	}

	/**
	 * Null and empty both become "", so a null value is stored as an empty cookie; if encoding
	 * throws, the raw value is sent.
	 */
	private static String encode(String value) {
		if (value == null || value.length() == 0) {
			return EMPTY;
		}
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (Exception ignored) {
			return value;
		}
	}

	/**
	 * A malformed escape such as a lone "%" makes URLDecoder throw, and the raw value is returned
	 * instead.
	 */
	private static String decode(String value) {
		if (value == null || value.length() == 0) {
			return EMPTY;
		}
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
		} catch (Exception ignored) {
			return value;
		}
	}

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
