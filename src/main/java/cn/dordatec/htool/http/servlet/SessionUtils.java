/*
 * Wraps servlet session calls in reflection so callers pass the request as a plain Object and need
 * no servlet API at compile time. Each public method first gets the session through
 * getSessionObject. Only setSession and setMaxInactiveInterval allow one to be created; the
 * methods that read, remove or invalidate pass create=false, so they never start a session.
 * Failures are swallowed and turned into a neutral result: nothing done, null, an empty string or
 * list, false or 0.
 */
package cn.dordatec.htool.http.servlet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SessionUtils {

	private static final String EMPTY = "";

	/**
	 * Creates the session if none exists, so storing a value starts a session for the client.
	 */
	public static void setSession(Object request, String name, Object value) {
		if (request == null || isBlank(name)) {
			return;
		}
		try {
			Object session = getSessionObject(request, true);
			if (session == null) {
				return;
			}
			invokeVoidMethod(session, "setAttribute", new Class<?>[] { String.class, Object.class }, new Object[] { name, value });
		} catch (Exception ignored) {
		}
	}

	public static void deleteSession(Object request, String name) {
		if (request == null || isBlank(name)) {
			return;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return;
			}
			invokeVoidMethod(session, "removeAttribute", new Class<?>[] { String.class }, new Object[] { name });
		} catch (Exception ignored) {
		}
	}

	/**
	 * create=false, so invalidating never creates a session only to end it.
	 */
	public static void invalidate(Object request) {
		if (request == null) {
			return;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return;
			}
			invokeVoidMethod(session, "invalidate", new Class<?>[0], new Object[0]);
		} catch (Exception ignored) {
		}
	}

	public static String getSessionId(Object request) {
		if (request == null) {
			return EMPTY;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return EMPTY;
			}
			String sessionId = invokeStringMethod(session, "getId", new Class<?>[0], new Object[0]);
			return sessionId == null ? EMPTY : sessionId;
		} catch (Exception ignored) {
			return EMPTY;
		}
	}

	/**
	 * The cast to T is unchecked and erased, so a wrong T fails with ClassCastException at the
	 * caller's assignment, outside this try block.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getSession(Object request, String name) {
		if (request == null || isBlank(name)) {
			return null;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return null;
			}
			Object value = invokeMethod(session, "getAttribute", new Class<?>[] { String.class }, new Object[] { name });
			return (T) value;
		} catch (Exception ignored) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getSession(Object request, String name, T defaultValue) {
		if (request == null || isBlank(name)) {
			return defaultValue;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return defaultValue;
			}
			Object value = invokeMethod(session, "getAttribute", new Class<?>[] { String.class }, new Object[] { name });
			return value == null ? defaultValue : (T) value;
		} catch (Exception ignored) {
			return defaultValue;
		}
	}

	/**
	 * True only when the attribute exists with a non-null value; no session is created.
	 */
	public static boolean containsSession(Object request, String name) {
		return getSession(request, name) != null;
	}

	public static boolean hasSession(Object request) {
		if (request == null) {
			return false;
		}
		return getSessionObject(request, false) != null;
	}

	/**
	 * Names are copied as strings and null names are skipped. If the result is not an Enumeration,
	 * or a failure happens partway, the list keeps whatever was gathered.
	 */
	public static List<String> getSessionNames(Object request) {
		List<String> nameList = new ArrayList<String>();
		if (request == null) {
			return nameList;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return nameList;
			}
			Object names = invokeMethod(session, "getAttributeNames", new Class<?>[0], new Object[0]);
			if (names instanceof Enumeration) {
				Enumeration<?> enumeration = (Enumeration<?>) names;
				while (enumeration.hasMoreElements()) {
					Object name = enumeration.nextElement();
					if (name != null) {
						nameList.add(String.valueOf(name));
					}
				}
			}
		} catch (Exception ignored) {
		}
		return nameList;
	}

	/**
	 * Creates a session if needed, so setting the interval also starts one; in the servlet API a
	 * value of zero or less means the session never times out.
	 */
	public static void setMaxInactiveInterval(Object request, int interval) {
		if (request == null) {
			return;
		}
		try {
			Object session = getSessionObject(request, true);
			if (session == null) {
				return;
			}
			invokeVoidMethod(session, "setMaxInactiveInterval", new Class<?>[] { int.class }, new Object[] { interval });
		} catch (Exception ignored) {
		}
	}

	/**
	 * 0 covers no session and a failed call as well as a real interval of 0.
	 */
	public static int getMaxInactiveInterval(Object request) {
		if (request == null) {
			return 0;
		}
		try {
			Object session = getSessionObject(request, false);
			if (session == null) {
				return 0;
			}
			Object value = invokeMethod(session, "getMaxInactiveInterval", new Class<?>[0], new Object[0]);
			if (!(value instanceof Integer)) {
				return 0;
			}
			return (Integer) value;
		} catch (Exception ignored) {
			return 0;
		}
	}

	/**
	 * getSession(boolean) is preferred. If it is missing or fails, the no-argument getSession is
	 * tried only when create is true, because in the servlet API that form creates a session when
	 * none exists.
	 */
	private static Object getSessionObject(Object request, boolean create) {
		if (request == null) {
			return null;
		}
		try {
			Method getSession = request.getClass().getMethod("getSession", boolean.class);
			return getSession.invoke(request, create);
		} catch (Exception ignored) {
			try {
				if (!create) {
					return null;
				}
				Method getSession = request.getClass().getMethod("getSession");
				return getSession.invoke(request);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Returns null when the target is null, the public method is missing or the call throws; a
	 * genuine null result looks the same.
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
		Object value = invokeMethod(target, methodName, parameterTypes, args);
		return value == null ? null : String.valueOf(value);
	}

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
