// Small working replacement of the framework class GlobalVariable, written from its callers.
package com.fs.bean.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The variables of global_config.xml in the working directory, read once. Each child element of the
 * root is one variable, its tag the name and its text the value. Without the file there are no
 * variables.
 */
public class GlobalVariable {
	private static Hashtable<String, Object> variables = null;

	public static Object getVariable(String name) {
		return name == null ? null : load().get(name);
	}

	public static Enumeration<String> variables() {
		return load().keys();
	}

	private static synchronized Hashtable<String, Object> load() {
		if (variables != null) return variables;
		variables = new Hashtable<>();
		File file = new File("global_config.xml");
		if (!file.isFile()) return variables;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) variables.put(node.getNodeName(), node.getTextContent().trim());
			}
		} catch (Exception ex) {
			throw new IllegalStateException("global_config.xml cannot be read", ex);
		}
		return variables;
	}
}
