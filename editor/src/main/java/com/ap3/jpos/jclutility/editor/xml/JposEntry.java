package com.ap3.jpos.jclutility.editor.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One logical device of jpos.xml: its properties by name, in the order they were added. The
 * logical name is the property logicalName.
 */
public class JposEntry {
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public JposEntry(String logicalName, JposXmlRegPopulator populator) {
		addProperty("logicalName", logicalName);
	}

	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void modifyPropertyValue(String name, Object value) {
		properties.put(name, value);
	}

	public boolean hasPropertyWithName(String name) {
		return properties.containsKey(name);
	}

	/**
	 * The value as text, or "" when the entry has no such property.
	 */
	public String getPropertyValue(String name) {
		Object value = properties.get(name);
		return value == null ? "" : value.toString();
	}

	public String getLogicalDeviceName() {
		return getPropertyValue("logicalName");
	}

	Map<String, Object> getProperties() {
		return properties;
	}
}
