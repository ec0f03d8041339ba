/*
 * Sends PortConfigurationSavedEvents straight to ConfigurationUtilityMain's
 * portConfigurationSaved, as the device dialog would, and checks the file after each. Mode 1 adds
 * the entry and mode 2 modifies it, renaming p1 to p2. A write failure surfaces as a message box
 * naming the file rather than as an exception.
 */
package com.ap3.jpos.jclutility.editor;

import static org.junit.Assert.assertEquals;

import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationUtilityMainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedDialogAddsThenModifiesTheDeviceInTheFile() throws IOException {
		ConfigurationManager manager = ConfigurationManager.getInstance();
		ConfigurationManager.xmlFileName = new File(folder.getRoot(), "jpos.xml").getPath();
		manager.reloadEntryRegistry();
		ConfigurationUtilityMain window = new ConfigurationUtilityMain();
		try {
			JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
			window.portConfigurationSaved(new PortConfigurationSavedEvent(this, 1, entry));
			manager.reloadEntryRegistry();
			assertEquals(Collections.singletonList("p1"), manager.getDeviceList());

			entry = manager.getJposEntry("p1");
			entry.modifyPropertyValue("logicalName", "p2");
			window.portConfigurationSaved(new PortConfigurationSavedEvent(this, 2, entry));
			manager.reloadEntryRegistry();
			assertEquals(Collections.singletonList("p2"), manager.getDeviceList());

			// A path under a regular file makes every save fail.
			ConfigurationManager.xmlFileName = new File(folder.newFile("blocked"), "jpos.xml").getPath();
			manager.reloadEntryRegistry();
			// The closer thread has to be started before the call that opens the message box.
			StringBuilder message = SwingTestSupport.closeMessageBox();
			window.portConfigurationSaved(new PortConfigurationSavedEvent(this, 2, entry));
			assertEquals("Cannot save " + ConfigurationManager.xmlFileName, message.toString());
		} finally {
			// Disposed in finally so that a failed assertion does not leave the window open for
			// later tests.
			window.dispose();
		}
	}
}
