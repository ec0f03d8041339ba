package com.ap3.jpos.jclutility.editor;

/**
 * The MSR's advanced options, with the defaults the Device Configuration dialog writes.
 */
public class MSRAdvancedDialog extends AdvancedOptionDialog {
	private static final long serialVersionUID = 1L;

	public MSRAdvancedDialog() {
		super("MSR Advanced Options", new String[] { "CheckSentinel", "Encryption", "SentinelOption" },
				new String[] { "true", "false", "0" });
	}
}
