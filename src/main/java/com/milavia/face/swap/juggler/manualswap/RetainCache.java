package com.milavia.face.swap.juggler.manualswap;

/**
 * Keeps the face/photo Cache alive across activity restarts; one holder per process.
 */
public class RetainCache {

	private static RetainCache retainCache;
	public Cache mRetainedCache;

	public static RetainCache getOrCreateRetainableCache() {
		if (retainCache == null)
			retainCache = new RetainCache();
		return retainCache;
	}
}
