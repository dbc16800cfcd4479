package com.fs.bean.util;

/**
 * Small working replacement of the framework class BeanFormat, written from its callers: SubPostTemplate
 * holds one, and nothing of it is called.
 */
public class BeanFormat {
}
