/*
 * Tests RetryUtils.retry. The task is called until it succeeds or the attempts run out, and then
 * the last exception is rethrown unchanged. An optional predicate decides which exceptions are
 * worth another attempt. Overloads take an attempt count, an optional delay, and a task that
 * returns a value or returns nothing.
 */
package cn.dordatec.htool.core.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RetryUtilsTest {

	@Test
	void retriesUntilSuccess() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		String result = RetryUtils.retry(3, 1L, () -> {
			// Fails on calls 1 and 2, so with 3 attempts the third call returns "ok".
			if (calls.incrementAndGet() < 3) {
				throw new IOException("fail " + calls.get());
			}
			return "ok";
		});
		assertEquals("ok", result);
		assertEquals(3, calls.get());
	}

	@Test
	void rethrowsLastFailureOrRefusedException() {
		AtomicInteger calls = new AtomicInteger();
		IOException error = new IOException("always");
		// assertSame shows the original exception object is rethrown, not wrapped, after both
		// attempts are used.
		assertSame(error, assertThrows(IOException.class, () -> RetryUtils.retry(2, () -> {
			calls.incrementAndGet();
			throw error;
		})));
		assertEquals(2, calls.get());

		calls.set(0);
		// The predicate accepts only IOException, so the IllegalStateException propagates after a
		// single call.
		assertThrows(IllegalStateException.class, () -> RetryUtils.retry(5, e -> e instanceof IOException, () -> {
			calls.incrementAndGet();
			throw new IllegalStateException("not retried");
		}));
		assertEquals(1, calls.get());
	}

	@Test
	void refusesBadArguments() {
		// Zero attempts and a negative delay are both rejected with IllegalArgumentException
		// before the task runs.
		assertThrows(IllegalArgumentException.class, () -> RetryUtils.retry(0, () -> "x"));
		assertThrows(IllegalArgumentException.class, () -> RetryUtils.retry(1, -1L, () -> {
		}));
	}
}
