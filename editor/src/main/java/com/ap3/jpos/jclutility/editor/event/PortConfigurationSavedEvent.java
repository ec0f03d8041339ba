package com.ap3.jpos.jclutility.editor.event;

import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.util.EventObject;

/**
 * Sent when the Device Configuration dialog saves an entry. The mode is the dialog's: 1 for a new
 * entry, 2 for a stored one.
 */
public class PortConfigurationSavedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int mode;
	private final transient JposEntry entry;

	public PortConfigurationSavedEvent(Object source, int mode, JposEntry entry) {
		super(source);
		this.mode = mode;
		this.entry = entry;
	}

	public int getMode() {
		return mode;
	}

	public JposEntry getJposEntry() {
		return entry;
	}
}
