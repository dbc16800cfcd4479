// Small working replacement of the framework class BeanAdapter, written from its callers.
package com.fs.dev.bean;

import com.fs.interfaces.RelatableInterface;

/**
 * The base of data beans, related to the object that made them.
 */
public class BeanAdapter implements RelatableInterface {
	private RelatableInterface relatable = null;
	public BeanAdapter() {
	}
	public BeanAdapter(RelatableInterface relatable) {
		this.relatable = relatable;
	}
}
