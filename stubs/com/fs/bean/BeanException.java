// Small working replacement of the framework class BeanException, written from its callers.
package com.fs.bean;

/**
 * An exception with an error code, an optional SQL state and message arguments.
 */
public class BeanException extends Exception {
	private final String state;
	private final int errorCode;
	private final String[] arguments;
	public BeanException(String s) {
		this(s, null, 0, null);
	}
	public BeanException(String s, int errorCode) {
		this(s, null, errorCode, null);
	}
	public BeanException(String s, int errorCode, String[] arguments) {
		this(s, null, errorCode, arguments);
	}
	public BeanException(String s, String state, int errorCode) {
		this(s, state, errorCode, null);
	}
	public BeanException(String s, String state, int errorCode, String[] arguments) {
		super(s);
		this.state = state;
		this.errorCode = errorCode;
		this.arguments = arguments;
	}
}
