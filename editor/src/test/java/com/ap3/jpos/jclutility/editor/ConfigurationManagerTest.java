/*
 * Exercises ConfigurationManager against a jpos.xml in a fresh temporary folder. It covers
 * building entries from category and model defaults, writing them as JavaPOS XML, reading them
 * back, and renaming and removing them. It also covers save-as and the IllegalStateException a
 * failed write raises. The manager and its static xmlFileName are shared by every test, so each
 * one first points the name at an absent file and reloads. Without that, devices from an earlier
 * test would show in getDeviceList. Most tests create an entry, add it, then reload to see what
 * actually reached the file.
 */
package com.ap3.jpos.jclutility.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ap3.jpos.jclutility.editor.xml.JposEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The same instance serves every test, so startWithAnAbsentFile must reset it before each one.
	 */
	private final ConfigurationManager manager = ConfigurationManager.getInstance();
	private File file;

	@Before
	public void startWithAnAbsentFile() {
		// The file is not created here; the first addDevice writes it, and the XML test reads it
		// right after.
		file = new File(folder.getRoot(), "jpos.xml");
		ConfigurationManager.xmlFileName = file.getPath();
		// With no file to read, the registry starts empty, which the first assertion of the XML
		// test confirms.
		manager.reloadEntryRegistry();
	}

	private static String read(File file) throws IOException {
		// The charset is named so that comparing whole texts does not depend on the platform
		// default.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void newPrinterEntryTakesCommonCategoryAndModelValues() {
		// Arguments are category, model and logical name; the model decides the model-specific
		// values checked below.
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		assertEquals("p1", entry.getLogicalDeviceName());
		assertEquals("Sample Vendor", entry.getPropertyValue("vendorName"));
		assertEquals("com.ap3.jpos.loader.ServiceInstanceFactory", entry.getPropertyValue("serviceInstanceFactoryClass"));
		assertEquals("com.ap3.jpos.services.POSPrinterService", entry.getPropertyValue("serviceClass"));
		assertEquals("Sample POSPrinter Service", entry.getPropertyValue("productDescription"));
		assertEquals("SamplePrinter1", entry.getPropertyValue("NAME"));
		assertEquals("127", entry.getPropertyValue("Threshold"));
		// SupportIF 27 has the serial and the network bits.
		assertEquals("ttyS0", entry.getPropertyValue("portName"));
		assertEquals("Hardware", entry.getPropertyValue("flowControl"));
		assertEquals("9100", entry.getPropertyValue("socPort"));
		// Only the presence of ipAddr is checked, not its value.
		assertTrue(entry.hasPropertyWithName("ipAddr"));
	}

	@Test
	public void supportIFChoosesThePortSettingsAndCashDrawersGetNone() {
		// An MSR model gets a baud rate but no socket port, while a cash drawer gets neither
		// serial nor network port settings.
		JposEntry msr = manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1");
		assertEquals("115200", msr.getPropertyValue("baudRate"));
		assertFalse(msr.hasPropertyWithName("socPort"));
		JposEntry drawer = manager.creataeNewJposEntry("CashDrawer", "SampleDrawer1", "d1");
		assertEquals("com.ap3.jpos.services.CashDrawerService", drawer.getPropertyValue("serviceClass"));
		assertFalse(drawer.hasPropertyWithName("portName"));
		assertFalse(drawer.hasPropertyWithName("socPort"));
	}

	@Test
	public void addedDeviceIsWrittenAsJposXmlAndReadBackUnchanged() throws IOException {
		assertTrue(manager.getDeviceList().isEmpty());
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		// Added so the output must show a Boolean typed prop with value true.
		entry.addProperty("Log", Boolean.TRUE);
		// addDevice writes the file at once; no separate save is called before reading it.
		manager.addDevice(entry);
		String xml = read(file);
		assertTrue(xml.contains("<!DOCTYPE JposEntries PUBLIC \"-//JavaPOS//DTD//EN\" \"jpos/res/jcl.dtd\">"));
		assertTrue(xml.contains("<JposEntries>"));
		assertTrue(xml.contains("<JposEntry logicalName=\"p1\">"));
		assertTrue(xml.contains("<creation factoryClass=\"com.ap3.jpos.loader.ServiceInstanceFactory\" serviceClass=\"com.ap3.jpos.services.POSPrinterService\"/>"));
		assertTrue(xml.contains("<vendor name=\"Sample Vendor\" url=\"http://localhost/\"/>"));
		assertTrue(xml.contains("<jpos category=\"POSPrinter\" version=\"1.14\"/>"));
		assertTrue(xml.contains("<product description=\"Sample POSPrinter Service\" name=\"Sample JavaPOS Service\" url=\"http://localhost/\"/>"));
		assertTrue(xml.contains("<prop name=\"portName\" type=\"String\" value=\"ttyS0\"/>"));
		assertTrue(xml.contains("<prop name=\"Log\" type=\"Boolean\" value=\"true\"/>"));

		// Reloading discards the in-memory entries and parses the file just written.
		manager.reloadEntryRegistry();
		assertEquals(Collections.singletonList("p1"), manager.getDeviceList());
		JposEntry loaded = manager.getJposEntry("p1");
		assertEquals("POSPrinter", loaded.getPropertyValue("deviceCategory"));
		assertEquals("ttyS0", loaded.getPropertyValue("portName"));
		// Writing the unchanged loaded entry must give the very same text, so anything lost or
		// reordered on load shows up here.
		manager.modifyDevice(loaded);
		assertEquals(xml, read(file));
	}

	@Test
	public void modifyRenamesAndRemoveDeletes() {
		manager.addDevice(manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1"));
		manager.setCurrentDevice("p1");
		JposEntry entry = manager.getCurrentEntry();
		// A rename is made by changing logicalName inside the entry; after modifyDevice only p2
		// remains, so the entry under the old name is replaced.
		entry.modifyPropertyValue("logicalName", "p2");
		manager.modifyDevice(entry);
		manager.reloadEntryRegistry();
		assertEquals(Collections.singletonList("p2"), manager.getDeviceList());
		manager.removeDevice("p2");
		manager.reloadEntryRegistry();
		assertTrue(manager.getDeviceList().isEmpty());
	}

	@Test
	public void addingTheSameEntryAgainKeepsOneEntry() {
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		manager.addDevice(entry);
		// Same logical name with another category: the list still holds one p1, now an MSR, so
		// adding replaces by name instead of appending.
		manager.addDevice(manager.creataeNewJposEntry("MSR", "SampleMSR1", "p1"));
		assertEquals(Collections.singletonList("p1"), manager.getDeviceList());
		assertEquals("MSR", manager.getJposEntry("p1").getPropertyValue("deviceCategory"));
		JposEntry renamed = manager.getJposEntry("p1");
		renamed.modifyPropertyValue("logicalName", "p2");
		// Adding the renamed entry leaves only p2, so addDevice also drops the entry's earlier
		// name.
		manager.addDevice(renamed);
		assertEquals(Collections.singletonList("p2"), manager.getDeviceList());
	}

	@Test
	public void afterSaveAsLaterChangesGoToTheNewFile() {
		manager.addDevice(manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1"));
		String other = new File(folder.getRoot(), "other.xml").getPath();
		// After saveFile the manager targets other, so the next add goes there and the first file
		// keeps only p1.
		manager.saveFile(other);
		manager.addDevice(manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"));
		ConfigurationManager.xmlFileName = file.getPath();
		manager.reloadEntryRegistry();
		assertEquals(Collections.singletonList("p1"), manager.getDeviceList());
		ConfigurationManager.xmlFileName = other;
		manager.reloadEntryRegistry();
		assertEquals(Arrays.asList("p1", "m1"), manager.getDeviceList());
	}

	@Test
	public void failedSavesAreThrownAndSaveAsKeepsTheOldFile() throws IOException {
		manager.addDevice(manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"));
		// A path under a regular file cannot be created, so every write to it fails.
		String unwritable = new File(folder.newFile("blocked"), "jpos.xml").getPath();
		// The failed save-as throws and leaves xmlFileName on the old file, so the following
		// remove still writes there.
		assertThrows(IllegalStateException.class, () -> manager.saveFile(unwritable));
		assertEquals(file.getPath(), ConfigurationManager.xmlFileName);
		manager.removeDevice("m1");
		assertFalse(read(file).contains("m1"));

		// Pointing the manager at the unwritable path shows that add, modify and remove each throw
		// too.
		ConfigurationManager.xmlFileName = unwritable;
		manager.reloadEntryRegistry();
		JposEntry entry = manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1");
		assertThrows(IllegalStateException.class, () -> manager.addDevice(entry));
		assertThrows(IllegalStateException.class, () -> manager.modifyDevice(entry));
		assertThrows(IllegalStateException.class, () -> manager.removeDevice("m1"));
	}

	@Test
	public void listsDevicesOfACategoryAndPrintersForCashDrawers() {
		manager.addDevice(manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1"));
		manager.addDevice(manager.creataeNewJposEntry("MSR", "SampleMSR1", "m1"));
		manager.addDevice(manager.creataeNewJposEntry("CashDrawer", "SampleDrawer1", "d1"));
		manager.addDevice(manager.creataeNewJposEntry("POSPrinter", "SamplePrinter2", "p2"));
		assertEquals(Collections.singletonList("m1"), manager.getDeviceList("MSR"));
		// Only the two printers come back, in the order they were added; the drawer and the MSR
		// are left out.
		assertEquals(Arrays.asList("p1", "p2"), manager.getSupportedCDWDeviceList());
	}

	@Test
	public void ethernetWithWirelessShowsAsWirelessLAN() {
		// No setCurrentDevice call follows, yet the display information reflects this entry, so
		// creating an entry makes it current.
		JposEntry entry = manager.creataeNewJposEntry("POSPrinter", "SamplePrinter1", "p1");
		entry.addProperty("deviceBus", "Ethernet");
		entry.addProperty("Wireless", "true");
		// The fourth element is the bus label: Ethernet with Wireless true shows as WirelessLAN.
		assertArrayEquals(new String[] { "POSPrinter", "SamplePrinter1", "p1", "WirelessLAN" },
				manager.getCurrentDeviceDisplayInformation());
		// Changing the entry in place changes the next result, so the information is read from the
		// live entry on each call.
		entry.modifyPropertyValue("Wireless", "false");
		assertEquals("Ethernet", manager.getCurrentDeviceDisplayInformation()[3]);
	}
}
