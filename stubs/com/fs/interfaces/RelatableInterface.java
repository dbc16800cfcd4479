// Small working replacement of the framework interface RelatableInterface, written from its callers.
package com.fs.interfaces;

/**
 * A marker for objects that can be related to one another (an owner, a parent process).
 */
public interface RelatableInterface {
}
