// Small working replacement of the framework class AbandonException, written from its callers.
package com.fs.bean;

/**
 * Thrown to abandon a running process.
 */
public class AbandonException extends BeanException {
	public AbandonException(String s, int errorCode) {
		super(s, errorCode);
	}
}
