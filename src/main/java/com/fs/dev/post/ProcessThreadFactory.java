package com.fs.dev.post;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the executor threads of JMultiPost, each named after the program and a running number.
 */
public class ProcessThreadFactory implements ThreadFactory {
	private final String name;
	private final AtomicInteger number = new AtomicInteger(0);

	public ProcessThreadFactory(String name) {
		this.name = name;
	}

	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, name + "-" + number.incrementAndGet());
	}
}
