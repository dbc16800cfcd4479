// Small working replacement of the framework class GlobalBean, written from its callers.
package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The program name and variables of a process, which can take over those of another bean.
 */
public class GlobalBean {
	private final Object owner;
	private String fsProg = null;
	private final Map<String, String> fsVars = new HashMap<>();

	public GlobalBean(Object owner) {
		this.owner = owner;
	}

	public void setFsProg(String fsProg) {
		this.fsProg = fsProg;
	}

	public void setFsVar(String name, String value) {
		fsVars.put(name, value);
	}

	/** Takes the variables of the given bean that this one has not set. */
	public void wrap(GlobalBean bean) {
		if (bean == null || bean == this) return;
		for (Map.Entry<String, String> entry : bean.fsVars.entrySet()) fsVars.putIfAbsent(entry.getKey(), entry.getValue());
	}
}
