/*
 * Keeps the ordered list of constant loaders and the section name that GlobalContext uses for its
 * query and connection settings.
 */
package com.fs.dev.post.util;

import com.fs.dev.post.interfaces.GlobalInitializeInterface;

import java.util.Vector;

class GlobalHandler extends GlobalConstant
{
	protected Vector listeners = null;
	private String section;
	
	public GlobalHandler() {
	}

	/**
	 * Ignores null and any loader already registered as judged by equals; the list is created on
	 * the first add.
	 */
	public void addGlobalInitializeInterface(GlobalInitializeInterface l) {
		if (l == null)
			return;
		if (listeners == null)
			listeners = new Vector();
		if (listeners.contains(l))
			return;
		
		listeners.addElement(l);
	}
	
	/**
	 * Builds the named class with its no-argument constructor; an object that is not a loader is
	 * dropped silently, while lookup or construction failures propagate.
	 */
	public void addGlobalInitializeInterface(String aClass) throws Exception {
		if (aClass == null)
			return;
		
		Class clazz = Class.forName(aClass);
		Object object = clazz.newInstance();
		if (object instanceof GlobalInitializeInterface)
			addGlobalInitializeInterface((GlobalInitializeInterface)object);		
	}
	
	public String getSection() {
		return section;
	}
	
	public void removeGlobalInitializeInterface(GlobalInitializeInterface l) {
		if (l == null)
			return;
		if (listeners == null)
			return;
		if (listeners.contains(l))
			listeners.removeElement(l);
	}

	public void removeGlobalInitializeInterfaces() {
		if (listeners == null)
			return;

		listeners.removeAllElements();
	}
	
	public void setSection(String section) {
		this.section = section;
	}
}
