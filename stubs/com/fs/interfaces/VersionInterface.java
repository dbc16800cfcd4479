package com.fs.interfaces;

/**
 * Small working replacement of the framework interface VersionInterface, written from its callers.
 */
public interface VersionInterface {
	public String fetchVersion();
}
