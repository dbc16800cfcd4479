// Small working replacement of the framework class BeanFormat, written from its callers.
package com.fs.bean.util;

/**
 * SubPostTemplate holds one, and nothing of it is called.
 */
public class BeanFormat {
}
