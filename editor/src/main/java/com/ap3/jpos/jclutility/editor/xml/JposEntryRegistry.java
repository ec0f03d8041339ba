package com.ap3.jpos.jclutility.editor.xml;

import java.io.File;
import java.util.Vector;

/**
 * The entries of one jpos.xml file, in file order. Entries are found by their current logical
 * name, so a renamed entry is found under its new name.
 */
public class JposEntryRegistry {
	private final JposXmlRegPopulator populator = new JposXmlRegPopulator();
	private final Vector<JposEntry> entries = new Vector<JposEntry>();
	private String fileName;

	/**
	 * Reads the entries of fileName, which save() then writes. A file that does not exist gives
	 * an empty registry; one that can't be read throws IllegalStateException.
	 */
	public void load(String fileName) {
		this.fileName = fileName;
		clear();
		if (new File(fileName).exists()) {
			try {
				entries.addAll(populator.load(fileName));
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + fileName, e);
			}
		}
	}

	public void clear() {
		entries.clear();
	}

	public void save() throws Exception {
		populator.save(entries, fileName);
	}

	public void saveAs(String fileName) throws Exception {
		populator.save(entries, fileName);
		this.fileName = fileName;
	}

	public JposXmlRegPopulator getJposRegPopulator() {
		return populator;
	}

	private int indexOf(String logicalName) {
		for (int i = 0; i < entries.size(); i++)
			if (entries.get(i).getLogicalDeviceName().equals(logicalName))
				return i;
		return -1;
	}

	public JposEntry getJposEntry(String logicalName) {
		int i = indexOf(logicalName);
		return i < 0 ? null : entries.get(i);
	}

	/**
	 * An entry whose logical name is already there, or the same entry renamed, replaces it in
	 * place.
	 */
	public void addJposEntry(JposEntry entry) {
		int i = indexOf(entry.getLogicalDeviceName());
		if (i < 0)
			i = entries.indexOf(entry);
		if (i < 0)
			entries.add(entry);
		else
			entries.set(i, entry);
	}

	public void removeJposEntry(String logicalName) {
		int i = indexOf(logicalName);
		if (i >= 0)
			entries.remove(i);
	}

	public Vector<String> getEntriesList() {
		return getEntriesList(null);
	}

	/**
	 * The logical names of the entries of this deviceCategory; all of them when category is null.
	 */
	public Vector<String> getEntriesList(String category) {
		Vector<String> names = new Vector<String>();
		for (JposEntry entry : entries)
			if (category == null || entry.getPropertyValue("deviceCategory").equals(category))
				names.add(entry.getLogicalDeviceName());
		return names;
	}

	/**
	 * The printers a cash drawer can be connected to: the POSPrinter entries.
	 */
	public Vector<String> getSupportedCDWPrinterEntriesList() {
		return getEntriesList("POSPrinter");
	}
}
