/*
 * Tests DeviceConfigurationDialog through its actionPerformed commands, with a listener that
 * records each PortConfigurationSavedEvent. A save is judged both by the events fired and by the
 * properties written into the JposEntry. Each test builds a fresh dialog on an empty registry,
 * opens an entry with setMode and setJposEntry, presses commands by name and reads the entry back.
 * Refused input must show a message box, fire no event and leave the dialog open;
 * SwingTestSupport.closeMessageBox dismisses those boxes.
 */
package com.ap3.jpos.jclutility.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ap3.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dialog as the main window drives it, without showing it. Runs in target/work.
 */
public class DeviceConfigurationDialogTest {
	private final ConfigurationManager manager = ConfigurationManager.getInstance();
	private final List<PortConfigurationSavedEvent> events = new ArrayList<PortConfigurationSavedEvent>();
	private DeviceConfigurationDialog dialog;

	@Before
	public void createDialog() {
		// The registry stays empty, so the duplicate refusal below can only come from the names
		// passed to open.
		ConfigurationManager.xmlFileName = "";
		manager.reloadEntryRegistry();
		dialog = new DeviceConfigurationDialog();
		// Records every fired event; the count shows whether a save went through.
		dialog.addListener(events::add);
	}

	@After
	public void disposeDialog() {
		dialog.dispose();
	}

	/**
	 * Mode 1 is a new entry and mode 2 a modify; the names become the device list a logical name
	 * is checked against.
	 */
	private JposEntry open(int mode, JposEntry entry, String... deviceList) {
		dialog.setMode(mode);
		dialog.setJposEntry(entry, new Vector<String>(Arrays.asList(deviceList)));
		return entry;
	}

	private void press(String command) {
		// Drives the dialog without showing it; the strings are the commands actionPerformed
		// handles.
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, command));
	}

	@Test
	public void savingANewPrinterFiresOneEventWithItsSettingsAndImageDefaults() {
		JposEntry entry = open(1, manager.creataeNewJposEntry("POSPrinter", "SamplePrinter2", "p1"));
		// Set so that the assertion below proves Save replaced it instead of keeping the entry's
		// value.
		entry.modifyPropertyValue("Threshold", "1");
		press("Save");
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).getMode());
		// The event carries the very entry object, so the listener sees the dialog's changes in
		// place.
		assertSame(entry, events.get(0).getJposEntry());
		assertEquals("p1", entry.getPropertyValue("logicalName"));
		assertEquals("Serial", entry.getPropertyValue("deviceBus"));
		assertEquals("ttyS0", entry.getPropertyValue("portName"));
		assertEquals("115200", entry.getPropertyValue("baudRate"));
		assertEquals("None", entry.getPropertyValue("parity"));
		assertEquals("Hardware", entry.getPropertyValue("flowControl"));
		// The image options come from the device's property file again.
		assertEquals("100", entry.getPropertyValue("Threshold"));
		assertEquals("1", entry.getPropertyValue("MonoDithering"));
	}

	@Test
	public void advancedOptionsReplaceTheDefaults() {
		JposEntry printer = open(1, manager.creataeNewJposEntry("POSPrinter", "SamplePrinter2", "p1"));
		// The printer options are saved first on the same entry, and the main Save must keep them
		// instead of resetting them to defaults.
		dialog.printerDialog.setJposEntry(printer);
		((JTextField) dialog.printerDialog.fields[6]).setText("90");
		dialog.printerDialog.actionPerformed(new ActionEvent(dialog.printerDialog, ActionEvent.ACTION_PERFORMED, "Save"));
		press("Save");
		assertEquals("90", printer.getPropertyValue("Threshold"));
		assertEquals("1", printer.getPropertyValue("Grayscale"));

		// A fresh dialog without the listener, since for the MSR only the written options are
		// checked.
		dialog = new DeviceConfigurationDialog();
		JposEntry msr = open(1, manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"));
		press("Save");
		assertEquals("true", msr.getPropertyValue("CheckSentinel"));
		assertEquals("false", msr.getPropertyValue("Encryption"));
		assertEquals("0", msr.getPropertyValue("SentinelOption"));
	}

	@Test
	public void refusedEntriesFireNothingAndKeepTheDialogOpen() {
		// Non-modal so that setVisible returns, and visible so the last check can show the
		// refusals kept it open.
		dialog.setModal(false);
		dialog.setVisible(true);
		// m1 is already in the device list, so saving another m1 is refused.
		open(1, manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"), "m1");
		StringBuilder message = SwingTestSupport.closeMessageBox();
		press("Save");
		assertEquals("Logical name cannot be duplicate!!", message.toString());

		open(1, manager.creataeNewJposEntry("MSR", "SampleMSR1", ""));
		message = SwingTestSupport.closeMessageBox();
		press("Save");
		assertEquals("Logical name cannot be empty!", message.toString());

		JposEntry serial = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		serial.addProperty("deviceBus", "Serial");
		open(2, serial, "p1");
		// Switching to Ethernet with no ipAddr makes Save refuse, and deviceBus stays Serial
		// because nothing was written.
		press("Ethernet");
		message = SwingTestSupport.closeMessageBox();
		press("Save");
		assertEquals("Input the IP Address.", message.toString());
		assertEquals("Serial", serial.getPropertyValue("deviceBus"));
		// None of the three refusals fired an event.
		assertTrue(events.isEmpty());
		assertTrue(dialog.isVisible());
	}

	@Test
	public void storedPortNameSurvivesAModify() {
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		entry.addProperty("deviceBus", "Serial");
		// A port name other than the default must be kept through the modify.
		entry.modifyPropertyValue("portName", "ttyUSB0");
		open(2, entry, "p1");
		press("Save");
		assertEquals(2, events.get(0).getMode());
		assertEquals("ttyUSB0", entry.getPropertyValue("portName"));
	}

	@Test
	public void wirelessEthernetOpensOnWirelessLanAndSavesAsEthernet() {
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		entry.addProperty("deviceBus", "Ethernet");
		entry.addProperty("Wireless", "true");
		entry.modifyPropertyValue("ipAddr", "127.0.0.1");
		open(2, entry, "p1");
		// Ethernet with Wireless true selects WirelessLAN; saving writes the bus back as Ethernet
		// and keeps Wireless.
		assertTrue(SwingTestSupport.button(dialog, JRadioButton.class, "WirelessLAN").isSelected());
		press("Save");
		assertEquals("Ethernet", entry.getPropertyValue("deviceBus"));
		assertEquals("true", entry.getPropertyValue("Wireless"));
		assertEquals("127.0.0.1", entry.getPropertyValue("ipAddr"));
	}

	@Test
	public void switchingToUsbTakesItsBufferSizeAndKeepsTheDevicePath() {
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter2", "p1");
		// Set before opening, so the switch to USB has a device path to keep.
		entry.addProperty("PNP_NAME", "/dev/usb/lp0");
		open(2, entry, "p1");
		press("USB");
		press("Save");
		assertEquals("USB", entry.getPropertyValue("deviceBus"));
		assertEquals("/dev/usb/lp0", entry.getPropertyValue("PNP_NAME"));
		assertEquals("1024", entry.getPropertyValue("OutputBufferSize"));
	}

	@Test
	public void checkHealthRunsTheScriptOnlyForASavedEntry() throws Exception {
		// The dialog runs this script from the working directory with category and logical name,
		// and the script appends them to checkhealth.out.
		File script = new File("checkhealth.sh");
		File output = new File("checkhealth.out");
		Files.write(script.toPath(), "#!/bin/sh\necho \"$1 $2\" >> checkhealth.out\n".getBytes());
		script.setExecutable(true);
		output.createNewFile();
		try {
			// An empty name is refused with a message box, so Check Health must not reach the
			// script.
			open(1, manager.creataeNewJposEntry("MSR", "SampleMSR1", ""));
			SwingTestSupport.closeMessageBox();
			press("Check Health");
			open(1, manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"));
			// Check Health on a valid new entry saves it first, which is the single event counted.
			press("Check Health");
			assertEquals(1, events.size());
			// The script may finish after press returns, so the output is polled up to 100 times
			// at 50 ms, about five seconds.
			for (int i = 0; i < 100 && !new String(Files.readAllBytes(output.toPath())).contains("m1"); i++)
				Thread.sleep(50);
			// A single line shows that the refused entry never reached the script.
			assertEquals("MSR m1\n", new String(Files.readAllBytes(output.toPath())));
		} finally {
			script.delete();
			output.delete();
		}
	}
}
