// Small working replacement of the framework class VersionAdapter, written from its callers.
package com.fs.dev.version;

import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionInterface;

/**
 * The base whose fetchVersion line the subclasses extend with their own.
 */
public class VersionAdapter implements VersionInterface, RelatableInterface {
	private RelatableInterface relatable = null;
	public VersionAdapter() {
	}
	public VersionAdapter(RelatableInterface relatable) {
		this.relatable = relatable;
	}
	public String fetchVersion() {
		return VersionAdapter.class + "=$Revision$\n";
	}
}
