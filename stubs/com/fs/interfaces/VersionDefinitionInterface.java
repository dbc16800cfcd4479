// Small working replacement of the framework interface VersionDefinitionInterface, written from its callers.
package com.fs.interfaces;

/**
 * A version that also gives its change notes.
 */
public interface VersionDefinitionInterface extends VersionInterface {
	public String fetchDefinition();
}
