/*
 * Tests SessionUtils on a mock request. setSession creates the session when needed, and invalidate
 * discards it so later reads find nothing. Null requests and blank names are ignored, and the
 * reads then return empty defaults.
 */
package cn.dordatec.htool.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class SessionUtilsTest {

	@Test
	void setReadListRemoveAndInvalidate() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Nothing has been stored yet, so there is no session, and reads return null or "".
		assertFalse(SessionUtils.hasSession(request));
		assertNull(SessionUtils.getSession(request, "user"));
		assertEquals("", SessionUtils.getSessionId(request));

		SessionUtils.setSession(request, "user", 42);
		assertTrue(SessionUtils.hasSession(request));
		// The generic return type is inferred from the variable, so no cast is written.
		Integer user = SessionUtils.getSession(request, "user");
		assertEquals(42, user.intValue());
		assertEquals("d", SessionUtils.getSession(request, "other", "d"));
		assertTrue(SessionUtils.containsSession(request, "user"));
		assertEquals(Collections.singletonList("user"), SessionUtils.getSessionNames(request));
		// Once a session exists, the id is the one the container assigned.
		assertEquals(request.getSession().getId(), SessionUtils.getSessionId(request));

		SessionUtils.setMaxInactiveInterval(request, 600);
		assertEquals(600, SessionUtils.getMaxInactiveInterval(request));

		SessionUtils.deleteSession(request, "user");
		assertFalse(SessionUtils.containsSession(request, "user"));

		SessionUtils.setSession(request, "user", 42);
		SessionUtils.invalidate(request);
		// After invalidate, hasSession is false and earlier attributes are gone.
		assertFalse(SessionUtils.hasSession(request));
		assertNull(SessionUtils.getSession(request, "user"));
	}

	@Test
	void nullRequestOrBlankNameIsIgnored() {
		SessionUtils.setSession(null, "user", 1);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A blank name is ignored, so no session is created.
		SessionUtils.setSession(request, " ", 1);
		assertFalse(SessionUtils.hasSession(request));
		// A null request gives 0 and an empty list instead of throwing.
		assertEquals(0, SessionUtils.getMaxInactiveInterval(null));
		assertTrue(SessionUtils.getSessionNames(null).isEmpty());
	}
}
