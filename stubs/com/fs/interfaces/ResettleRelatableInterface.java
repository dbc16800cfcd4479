package com.fs.interfaces;

/**
 * Small working replacement of the framework interface ResettleRelatableInterface, written from its
 * callers: an object whose relation can be set again.
 */
public interface ResettleRelatableInterface {
	public void setRelatable(RelatableInterface relatable);
}
