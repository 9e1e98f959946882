package com.app.pokktsdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide SDK state: whether a cached video is ready, and the lock that lets only one video
 * caching run be in flight.
 */
public class TellalinState {

	/**
	 * Volatile, so a value written by a caching thread is seen by other threads without locking.
	 */
	public static volatile boolean isVideoAvailable = false;

	private static final AtomicBoolean cacheTaskLock = new AtomicBoolean(false);

	/**
	 * Returns false when a caching run already holds the lock.
	 */
	public static boolean acquireCacheTaskLock() {
		return cacheTaskLock.compareAndSet(false, true);
	}

	/**
	 * The run that acquired the lock must release it, even on failure, or no run can start again.
	 */
	public static void releaseCacheTaskLock() {
		cacheTaskLock.set(false);
	}
}
