/*
 * Gives an object a string key used to order and match it.
 */
package com.fs.dev.post;

public interface KeyableInterface {
public String getKeyable();
}
