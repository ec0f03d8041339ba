/*
 * Checks that a communication module saved in CommSelectDialog is selected again when the dialog
 * is rebuilt, and that a device entry saved afterwards carries that choice in its SerialComm
 * property. Both steps sit in one method because the second depends on the choice the first leaves
 * in the working directory.
 */
package com.ap3.jpos.jclutility.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * On Linux the choice is kept in comms.properties in the working directory (target/work).
 */
public class CommSelectDialogTest {
	@Test
	public void savedModuleIsShownAgainAndWrittenIntoNewEntries() {
		CommSelectDialog dialog = new CommSelectDialog();
		dialog.init();
		SwingTestSupport.button(dialog, JRadioButton.class, "AP3").setSelected(true);
		// Sends Save straight to actionPerformed, so the dialog never has to be shown.
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Save"));

		CommSelectDialog again = new CommSelectDialog();
		again.init();
		assertTrue(SwingTestSupport.button(again, JRadioButton.class, "AP3").isSelected());
		again.dispose();

		// The file name is static and may still point at another test's file, so it is cleared and
		// the registry reloaded before the entry is made.
		ConfigurationManager.xmlFileName = "";
		ConfigurationManager.getInstance().reloadEntryRegistry();
		JposEntry entry = ConfigurationManager.getInstance().creataeNewJposEntry("MSR", "SampleMSR1", "m1");
		DeviceConfigurationDialog device = new DeviceConfigurationDialog();
		// Mode 1 treats the entry as new, as the add case in ConfigurationUtilityMainTest shows.
		device.setMode(1);
		device.setJposEntry(entry, new Vector<String>());
		device.actionPerformed(new ActionEvent(device, ActionEvent.ACTION_PERFORMED, "Save"));
		// The entry is built without this value being set, so it comes from the module saved
		// above.
		assertEquals("internal", entry.getPropertyValue("SerialComm"));
		device.dispose();
	}
}
