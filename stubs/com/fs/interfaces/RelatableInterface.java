package com.fs.interfaces;

/**
 * Small working replacement of the framework interface RelatableInterface, written from its callers:
 * a marker for objects that can be related to one another (an owner, a parent process).
 */
public interface RelatableInterface {
}
