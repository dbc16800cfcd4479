// Small working replacement of the framework interface VersionInterface, written from its callers.
package com.fs.interfaces;

public interface VersionInterface {
	public String fetchVersion();
}
