/*
 * Accumulates elapsed nanoseconds in a fixed number of indexed timer slots. Each start/stop pair
 * adds its interval to that slot's total, but only while the static or instance flag is set.
 */
package com.zy6.zy6util;

public class PerfTimer {
	public static boolean ENABLED = false;
	public boolean enabled = false;
	public static byte zoom = 127;

	public final int timerCount;

	private long[] startNano;
	private long[] totElapsed;

	public PerfTimer(int timercount) {
		this.timerCount = timercount;
		startNano = new long[timerCount];
		totElapsed = new long[timerCount];
		clear();
	}

	/**
	 * Zeroes only the totals; start times stay, so a stop after clear still measures from the
	 * earlier start.
	 */
	public void clear() {
		for (int i = 0; i < timerCount; i++) {
			totElapsed[i] = 0;
		}
	}

	public void start(int which) {
		if (ENABLED || enabled)
			startNano[which] = System.nanoTime();
	}

	public void stop(int which) {
		if (ENABLED || enabled)
			totElapsed[which] += System.nanoTime() - startNano[which];
	}

	public long getElapsed(int which) {
		return totElapsed[which];
	}

}
