package com.fs.interfaces;

/**
 * Small working replacement of the framework interface VersionDefinitionInterface, written from its
 * callers: a version that also gives its change notes.
 */
public interface VersionDefinitionInterface extends VersionInterface {
	public String fetchDefinition();
}
