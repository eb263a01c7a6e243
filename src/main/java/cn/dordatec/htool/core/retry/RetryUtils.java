/*
 * Runs a task up to a given number of attempts. It returns the first successful result; if every
 * attempt fails, it rethrows the exception from the last attempt. Every overload ends up in the
 * four-argument Callable version, which checks the arguments, loops, and sleeps between failed
 * attempts. The RetryRunnable overloads wrap the void task in a Callable that returns null. An
 * optional predicate decides, for each exception, whether retrying continues.
 */
package cn.dordatec.htool.core.retry;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

public class RetryUtils {

	public static <T> T retry(int times, Callable<T> callable) throws Exception {
		return retry(times, 0L, null, callable);
	}

	public static <T> T retry(int times, long intervalMillis, Callable<T> callable) throws Exception {
		return retry(times, intervalMillis, null, callable);
	}

	public static <T> T retry(int times, Predicate<Exception> retryPredicate, Callable<T> callable) throws Exception {
		return retry(times, 0L, retryPredicate, callable);
	}

	/**
	 * Example with times 3: attempts 1 and 2 fail and each is followed by a sleep, then attempt 3
	 * fails and its exception is rethrown at once, so there are at most times minus one sleeps. A
	 * null predicate retries every exception. A predicate that returns false rethrows that
	 * exception immediately, with no sleep.
	 */
	public static <T> T retry(int times, long intervalMillis, Predicate<Exception> retryPredicate, Callable<T> callable) throws Exception {
		checkTimes(times);
		checkInterval(intervalMillis);
		Objects.requireNonNull(callable, "callable 不能为 null");
		Exception lastException = null;

		for (int i = 1; i <= times; i++) {
			try {
				return callable.call();
			} catch (Exception e) {
				lastException = e;
				if (retryPredicate != null && !retryPredicate.test(e)) {
					throw e;
				}
				if (i == times) {
					throw e;
				}
				// If the thread is interrupted during this sleep, an InterruptedException leaves
				// the catch block, which ends the retries and replaces the caught exception.
				sleep(intervalMillis);
			}
		}
		throw lastException;
	}

	public static void retry(int times, RetryRunnable runnable) throws Exception {
		retry(times, 0L, null, runnable);
	}

	public static void retry(int times, long intervalMillis, RetryRunnable runnable) throws Exception {
		retry(times, intervalMillis, null, runnable);
	}

	public static void retry(int times, Predicate<Exception> retryPredicate, RetryRunnable runnable) throws Exception {
		retry(times, 0L, retryPredicate, runnable);
	}

	public static void retry(int times, long intervalMillis, Predicate<Exception> retryPredicate, RetryRunnable runnable) throws Exception {
		// Checked here because a null runnable would otherwise throw inside the lambda, be caught
		// as an ordinary failure and be retried.
		Objects.requireNonNull(runnable, "runnable 不能为 null");
		retry(times, intervalMillis, retryPredicate, () -> {
			runnable.run();
			return null;
		});
	}

	private static void checkTimes(int times) {
		if (times <= 0) {
			throw new IllegalArgumentException("times 必须大于 0");
		}
	}

	private static void checkInterval(long intervalMillis) {
		if (intervalMillis < 0) {
			throw new IllegalArgumentException("intervalMillis 不能小于 0");
		}
	}

	private static void sleep(long intervalMillis) throws InterruptedException {
		if (intervalMillis > 0) {
			Thread.sleep(intervalMillis);
		}
	}

	@FunctionalInterface
	public interface RetryRunnable {

		void run() throws Exception;
	}
}
