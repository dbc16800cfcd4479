// Small working replacement of the framework interface ResettleRelatableInterface, written from its callers.
package com.fs.interfaces;

/**
 * An object whose relation can be set again.
 */
public interface ResettleRelatableInterface {
	public void setRelatable(RelatableInterface relatable);
}
