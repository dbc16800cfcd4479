// Small working replacement of the framework class Timing, written from its callers.
package com.fs.bean.util;

/**
 * The span between two moments in hours, minutes, seconds and milliseconds.
 */
public class Timing {
	private final long span;

	private Timing(long span) {
		this.span = span;
	}

	public static Timing differ(java.util.Date start, java.util.Date end) {
		return new Timing(Math.abs(end.getTime() - start.getTime()));
	}

	public long getHour() {
		return span / 3600000L;
	}

	public long getMinute() {
		return span / 60000L % 60;
	}

	public long getSecond() {
		return span / 1000L % 60;
	}

	public long getMillisecond() {
		return span % 1000L;
	}
}
