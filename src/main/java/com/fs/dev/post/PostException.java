/*
 * Signals a posting error, for example a refused run in JPostTemplate.validate. Each constructor
 * passes its message, state, error code and arguments straight to BeanException.
 */
package com.fs.dev.post;

import com.fs.bean.BeanException;

public class PostException extends BeanException {
public PostException(String s) {
	super(s);
}
public PostException(String s,int errorCode) {
	super(s,errorCode);
}
public PostException(String s, int errorCode, String[] arguments) {
	super(s, errorCode, arguments);
}
public PostException(String s, String state, int errorCode) {
	super(s, state, errorCode);
}
public PostException(String s, String state, int errorCode, String[] arguments) {
	super(s, state, errorCode, arguments);
}
}
