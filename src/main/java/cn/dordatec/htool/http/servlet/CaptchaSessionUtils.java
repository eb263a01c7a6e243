/*
 * Generates a captcha code and keeps it in the session of a request. It then writes the code to a
 * response as a PNG, returns it as Base64 through CaptchaUtils, or checks user input against it.
 * Request and response are typed as Object: session access goes through SessionUtils, and every
 * response call is made by reflection on public methods looked up by name. The creating methods
 * store the code before rendering it, so the returned code is the stored one. A null request or
 * blank key makes setCode and clear do nothing and makes getCode return the empty string.
 */
package cn.dordatec.htool.http.servlet;

import cn.dordatec.htool.picture.CaptchaUtils;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

public class CaptchaSessionUtils {

	private static final String DEFAULT_SESSION_KEY = "captcha";

	private static final int DEFAULT_CODE_LENGTH = 4;

	private static final int DEFAULT_WIDTH = 120;

	private static final int DEFAULT_HEIGHT = 40;

	private static final String EMPTY = "";

	public static String createAndStore(Object request) {
		return createAndStore(request, DEFAULT_SESSION_KEY, DEFAULT_CODE_LENGTH);
	}

	/**
	 * The code is returned even when the request is null or the key is blank; in that case setCode
	 * stores nothing.
	 */
	public static String createAndStore(Object request, String sessionKey, int length) {
		String code = CaptchaUtils.generateCode(length);
		setCode(request, sessionKey, code);
		return code;
	}

	public static String createAndWrite(Object request, Object response) {
		return createAndWrite(request, response, DEFAULT_SESSION_KEY, DEFAULT_CODE_LENGTH, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	public static String createAndWrite(Object request, Object response, String sessionKey) {
		return createAndWrite(request, response, sessionKey, DEFAULT_CODE_LENGTH, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	public static String createAndWrite(Object request, Object response, String sessionKey, int length, int width, int height) {
		String code = createAndStore(request, sessionKey, length);
		BufferedImage image = CaptchaUtils.createImage(code, width, height);
		write(response, image);
		return code;
	}

	public static String createBase64AndStore(Object request, String sessionKey, int length, int width, int height) {
		String code = createAndStore(request, sessionKey, length);
		return CaptchaUtils.toBase64(code, width, height);
	}

	public static void setCode(Object request, String sessionKey, String code) {
		if (request == null || isBlank(sessionKey)) {
			return;
		}
		SessionUtils.setSession(request, sessionKey, code);
	}

	public static String getCode(Object request, String sessionKey) {
		if (request == null || isBlank(sessionKey)) {
			return EMPTY;
		}
		String code = SessionUtils.getSession(request, sessionKey, EMPTY);
		// The ternary guarantees a non-null result whatever SessionUtils returns, so validation
		// never receives null as the expected code.
		return code == null ? EMPTY : code;
	}

	public static void clear(Object request, String sessionKey) {
		if (request == null || isBlank(sessionKey)) {
			return;
		}
		SessionUtils.deleteSession(request, sessionKey);
	}

	public static boolean validate(Object request, String sessionKey, String inputCode) {
		return validate(request, sessionKey, inputCode, true, true);
	}

	/**
	 * When removeAfterValidate is true, the session entry is cleared whether or not the input
	 * matched, so each stored code serves for only one check. The short overload passes true for
	 * both ignoreCase and removal.
	 */
	public static boolean validate(Object request, String sessionKey, String inputCode, boolean ignoreCase, boolean removeAfterValidate) {
		String code = getCode(request, sessionKey);
		boolean flag = CaptchaUtils.validate(code, inputCode, ignoreCase);
		if (removeAfterValidate) {
			clear(request, sessionKey);
		}
		return flag;
	}

	public static void write(Object response, BufferedImage image) {
		if (response == null || image == null) {
			return;
		}
		try {
			// Headers and the content type are set before the output stream is fetched, because a
			// servlet response no longer accepts header changes once its body has been committed.
			setNoCache(response);
			invokeVoidMethod(response, "setContentType", new Class<?>[] { String.class }, new Object[] { "image/png" });
			Object outputStream = invokeMethod(response, "getOutputStream", new Class<?>[0], new Object[0]);
			// If the reflective getOutputStream call fails, invokeMethod returns null, this check
			// is false and nothing is written. Any exception from writing is swallowed, so the
			// caller still gets its code back normally.
			if (outputStream instanceof OutputStream) {
				ImageIO.write(image, "png", (OutputStream) outputStream);
				((OutputStream) outputStream).flush();
			}
		} catch (Exception ignored) {
		}
	}

	private static void setNoCache(Object response) {
		invokeVoidMethod(response, "setHeader", new Class<?>[] { String.class, String.class }, new Object[] { "Pragma", "No-cache" });
		invokeVoidMethod(response, "setHeader", new Class<?>[] { String.class, String.class }, new Object[] { "Cache-Control", "no-cache, no-store, must-revalidate" });
		invokeVoidMethod(response, "setHeader", new Class<?>[] { String.class, String.class }, new Object[] { "Expires", "0" });
	}

	/**
	 * Looks up a public method on the runtime class and invokes it. A null target, a missing
	 * method, an access failure or an exception thrown by the target all give null.
	 */
	private static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			return null;
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Same lookup as invokeMethod, with the result discarded. A failure anywhere is ignored, so a
	 * missing header setter does not stop the remaining calls.
	 */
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

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
