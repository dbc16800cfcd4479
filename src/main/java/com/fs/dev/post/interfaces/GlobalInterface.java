/*
 * Contract for a constants holder: iterate the constant names and reload them.
 */
package com.fs.dev.post.interfaces;

import java.util.Iterator;

public interface GlobalInterface 
{
	public Iterator constants();
	public void reload();
}
