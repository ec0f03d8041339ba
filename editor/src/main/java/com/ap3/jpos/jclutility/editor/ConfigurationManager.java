/*
 * Keeps one shared, lazily created registry of JposEntry objects loaded from an XML file, plus a
 * current entry the editor works on. reloadEntryRegistry() must run before the other methods,
 * because they all call into the registry it creates. A new entry is built in layers: common
 * vendor and product values, then the category's service class and description, then the device's
 * own keys, and finally interface defaults. The static xmlFileName decides persistence. While it
 * is empty, add, remove and modify change only memory; once it is set, each of them saves the
 * registry to that file.
 */
package com.ap3.jpos.jclutility.editor;

import com.ap3.jpos.jclutility.editor.xml.JposEntry;
import com.ap3.jpos.jclutility.editor.xml.JposEntryRegistry;
import com.ap3.jpos.jclutility.editor.xml.JposXmlRegPopulator;
import com.ap3.jpos.prop.PropUtil;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class ConfigurationManager {
    public static final String DEFAULT_XML_FILE_NAME = "jpos.xml";
    public static final String DIEBOLD_XML_FILE_NAME = "../xml/jpos.xml";
    
    /**
     * Shared by all callers and changeable directly or through saveFile. An empty value means
     * there is no backing file, so changes are not saved.
     */
    public static String xmlFileName = "";
    
    private JposXmlRegPopulator regPopulator = null;
    private JposEntryRegistry entryRegistry = null;
    
    private static ConfigurationManager mInstance = null; 
    private JposEntry currentEntry;
    
    public static ConfigurationManager getInstance() {
    	if(mInstance == null) {
    		mInstance = new ConfigurationManager();
    	}
		return mInstance;
	}

	private ConfigurationManager() {
		
	}
	
	/**
	 * Each call replaces the registry with a new one, loaded from xmlFileName or left empty.
	 * currentEntry is kept and may still refer to an entry of the old registry.
	 */
	public void reloadEntryRegistry(){
		if(!xmlFileName.equals("")){
			entryRegistry = new JposEntryRegistry();
			entryRegistry.load(xmlFileName);
		}
		else {
			entryRegistry = new JposEntryRegistry();
			entryRegistry.clear();
		}
	}
	
	public void saveFile(String fileName){
       try{
    	   entryRegistry.saveAs(fileName);
       }
       catch(Exception e){
    	   // On failure xmlFileName keeps its previous value, so later changes still go to the old
    	   // file, or nowhere.
    	   throw new IllegalStateException("Cannot save " + fileName, e);
       }
    	
    	// Once saved, later add, remove and modify calls save the registry.
    	xmlFileName = fileName;
    }
    
	/**
	 * Returns the new entry and makes it currentEntry, but does not put it in the registry;
	 * addDevice does that. If any step throws NullPointerException, for example when no registry
	 * has been loaded yet, currentEntry is cleared and null is returned.
	 */
	public JposEntry creataeNewJposEntry(String deviceCategory, String deviceName, String logicalDeviceName) {
		try{
		currentEntry = new JposEntry(logicalDeviceName, entryRegistry.getJposRegPopulator());

		currentEntry.addProperty("jposVersion", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "VERSION", ""));
		currentEntry.addProperty("vendorName", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "VENDOR", ""));
		currentEntry.addProperty("vendorURL", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "VENDOR_URL", ""));
		currentEntry.addProperty("productName", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "PRODUCT_NAME", ""));
		currentEntry.addProperty("productURL", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "PRODUCT_URL", ""));
				
		// Build infrastructure check: "STD" build versus "DIEBOLD" build
		if("STD".equals("DIEBOLD"))
			currentEntry.addProperty("serviceInstanceFactoryClass", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "D_FACTORY_CLASS", ""));
		else
			currentEntry.addProperty("serviceInstanceFactoryClass", PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", "FACTORY_CLASS", ""));
		currentEntry.addProperty("deviceCategory", deviceCategory);
		// The common properties are checked first under an upper-cased key, so category
		// "POSPrinter" gives "POSPRINTER_SERVICE_CLASS". Only if that value is empty is the
		// category's own "SERVICE_CLASS" used. The description follows the same two-step lookup.
		String serviceClassValue = PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", deviceCategory.toUpperCase()+"_SERVICE_CLASS", "");
		if(serviceClassValue.equals(""))
			serviceClassValue = PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", deviceCategory, "SERVICE_CLASS", "");
		String productDescValue = PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", "common", deviceCategory.toUpperCase()+"_PRODUCT_DESC", "");
		if(productDescValue.equals(""))
			productDescValue = PropUtil.getDevicePropertyValue("", "com.ap3.jpos.device.prop.", deviceCategory, "PRODUCT_DESC", "");
		currentEntry.addProperty("serviceClass", serviceClassValue);
		currentEntry.addProperty("productDescription", productDescValue);
		
		// Order matters here: the device keys are added first, and the interface step then
		// overwrites any matching port or network keys with defaults. CashDrawer entries get no
		// interface defaults.
		addDeviceProperties(deviceCategory, deviceName); 
		if(!deviceCategory.equals("CashDrawer")) addInterfaceProperties(deviceCategory, deviceName);
		
	}catch (NullPointerException npe) {
		currentEntry = null;
	}
		return currentEntry;
	}

	private void addDeviceProperties(String deviceCategory, String deviceName) {
		Enumeration<?> propertiesKeys = PropUtil.getDevicePropertyKeys(deviceCategory, "com.ap3.jpos.device.prop.", deviceName);
		while(propertiesKeys.hasMoreElements()){
			String key = (String) propertiesKeys.nextElement();
			if("STD".equals("DIEBOLD")){
				if(key.equals("CapStatisticsReporting") || key.equals("CapUpdateStatistics")) {
					currentEntry.addProperty(key, true);
					continue;
				}
			}
			currentEntry.addProperty(key, PropUtil.getDevicePropertyValue(deviceCategory, "com.ap3.jpos.device.prop.", deviceName, key, ""));
		}
	}
	
	private void addInterfaceProperties(String deviceCategory, String deviceName) {
		int supportedInterface = 0;
		try{
			// SupportIF is treated as a bit mask, and a missing or non-integer value becomes 13.
			// With 13, (13 & 1) == 1 and (13 & 8) == 8, so both the serial block and the network
			// block below run.
			supportedInterface = Integer.parseInt(PropUtil.getDevicePropertyValue(deviceCategory, "com.ap3.jpos.device.prop.", deviceName, "SupportIF", "13"));
		}catch(NumberFormatException nfe){
			supportedInterface = 13;
		}
		
		if((supportedInterface & 1) == 1
				|| (supportedInterface & 2) == 2){
			// The default port name is COM1, or ttyS0 on Linux.
			String portNameString = "COM1";
			if(SystemUtils.IS_OS_LINUX)
				portNameString = "ttyS0";
			
			String baudRateString = "115200";
			String dataBitsString = "8";
			String parityString = "None";
			String stopBitsString = "1";
			String flowControlString = "Hardware";
			
			// Each default either replaces an existing value or is added if absent, so the entry
			// ends with these settings whatever the device file supplied.
			if(currentEntry.hasPropertyWithName("portName")) currentEntry.modifyPropertyValue("portName", portNameString);
			else currentEntry.addProperty("portName", portNameString);
			
			if(currentEntry.hasPropertyWithName("baudRate")) currentEntry.modifyPropertyValue("baudRate", baudRateString);
			else currentEntry.addProperty("baudRate", baudRateString);
			
			if(currentEntry.hasPropertyWithName("dataBits")) currentEntry.modifyPropertyValue("dataBits", dataBitsString);
			else currentEntry.addProperty("dataBits", dataBitsString);
			
			if(currentEntry.hasPropertyWithName("parity")) currentEntry.modifyPropertyValue("parity", parityString);
			else currentEntry.addProperty("parity", parityString);
			
			if(currentEntry.hasPropertyWithName("stopBits")) currentEntry.modifyPropertyValue("stopBits", stopBitsString);
			else currentEntry.addProperty("stopBits", stopBitsString);
			
			if(currentEntry.hasPropertyWithName("flowControl")) currentEntry.modifyPropertyValue("flowControl", flowControlString);
			else currentEntry.addProperty("flowControl", flowControlString);
		}
		
		if((supportedInterface & 8) == 8
				|| (supportedInterface & 16) == 16){
			// The address starts empty for the user to fill in; the socket port defaults to 9100.
			String ipAddressString = "";
			String socketPortString = "9100";
			
			if(currentEntry.hasPropertyWithName("ipAddr")) currentEntry.modifyPropertyValue("ipAddr", ipAddressString);
			else currentEntry.addProperty("ipAddr", ipAddressString);
			
			if(currentEntry.hasPropertyWithName("socPort")) currentEntry.modifyPropertyValue("socPort", socketPortString);
			else currentEntry.addProperty("socPort", socketPortString);
		}
	}
	
	public JposEntryRegistry getEntryRegistry() {
		return entryRegistry;
	}

	public JposXmlRegPopulator getRegPopulator() {
		return regPopulator;
	}
	
	public Vector<String> getDeviceList() {
		return entryRegistry.getEntriesList();
	}
	
	public Vector<String> getDeviceList(String category){
		return entryRegistry.getEntriesList(category);
	}
	
	//This method returns the list of supported CDW printers
	public Vector<String> getSupportedCDWDeviceList(){
		return entryRegistry.getSupportedCDWPrinterEntriesList();
	}
	
	public JposEntry getJposEntry(String logicalDeviceName){
		return entryRegistry.getJposEntry(logicalDeviceName);
	}
	
	public void setCurrentDevice(String logicalDeviceName){
		currentEntry = entryRegistry.getJposEntry(logicalDeviceName);
	}
	
	public JposEntry getCurrentEntry(){
		return currentEntry;
	}
	
	public String[] getCurrentDeviceDisplayInformation() {
		// The slots hold category, NAME, logical name and bus. All four stay null when there is no
		// current entry.
		String[] ret = new String[4];
		if(currentEntry != null)
		{
			ret[0] = currentEntry.getPropertyValue("deviceCategory"); 
			ret[1] = currentEntry.getPropertyValue("NAME");
			ret[2] = currentEntry.getLogicalDeviceName();
			String port = currentEntry.getPropertyValue("deviceBus");
			// An Ethernet bus whose Wireless property parses as true is reported as "WirelessLAN"
			// instead.
			if( port.equals("Ethernet") && Boolean.parseBoolean(currentEntry.getPropertyValue("Wireless").toString()))
				ret[3] = "WirelessLAN";
			else
				ret[3] = currentEntry.getPropertyValue("deviceBus");
		}
		return ret;
	}
	
	public void addDevice(JposEntry entry)
	{
		// The entry is added before saving. If the save then fails, the entry stays in the
		// in-memory registry and the exception is rethrown as IllegalStateException.
		entryRegistry.addJposEntry(entry);
		if(!xmlFileName.equals("")){
			try{
				entryRegistry.save();
			}catch(Exception ex){
				throw new IllegalStateException("Cannot save " + xmlFileName, ex);
			}
		}
	}
	
	public void removeDevice(String logicalDeviceName)
	{
		entryRegistry.removeJposEntry(logicalDeviceName);
		
		if(!xmlFileName.equals("")){
			try{
				entryRegistry.save();
			}catch(Exception ex){
				throw new IllegalStateException("Cannot save " + xmlFileName, ex);
			}
		}
		// Reached only if saving succeeded or was skipped, so a failed save leaves currentEntry
		// set.
		currentEntry = null;
	}
	
	public void modifyDevice(JposEntry entry)
	{		
		// Saves the whole registry as it currently stands, then clears currentEntry.
		if(!xmlFileName.equals("")){
			try{
				entryRegistry.save();
			}catch(Exception ex){
				throw new IllegalStateException("Cannot save " + xmlFileName, ex);
			}
		}
		currentEntry = null;
	}
}
