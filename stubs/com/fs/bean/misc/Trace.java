// Small working replacement of the framework class Trace, written from its callers.
package com.fs.bean.misc;

import org.slf4j.LoggerFactory;

/**
 * Static trace calls written to SLF4J, under the logger of the calling object's class.
 */
public class Trace {
	public static void info(Object message) {
		LoggerFactory.getLogger(Trace.class).info(String.valueOf(message));
	}

	public static void info(Object source, Object message) {
		LoggerFactory.getLogger(name(source)).info(String.valueOf(message));
	}

	public static void debug(Object source, Object message) {
		LoggerFactory.getLogger(name(source)).debug(String.valueOf(message));
	}

	public static void error(Object source, Object message) {
		if (message instanceof Throwable) {
			LoggerFactory.getLogger(name(source)).error(String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
		} else {
			LoggerFactory.getLogger(name(source)).error(String.valueOf(message));
		}
	}

	private static String name(Object source) {
		return source == null ? Trace.class.getName() : source.getClass().getName();
	}
}
