package com.ap3.jpos.prop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads the device property files from the classpath, and the program's settings files from the
 * working directory. Resource names are dotted, like a ResourceBundle base name: the device
 * "M1" of category "POSPrinter" under prefix "com.ap3.jpos.device.prop." is the resource
 * com/ap3/jpos/device/prop/POSPrinter/M1.properties. A missing resource reads as empty.
 */
public class PropUtil
{
	private static Properties getDeviceProperties(String category, String prefix, String name)
	{
		String baseName = category.equals("") ? prefix + name : prefix + category + "." + name;
		Properties properties = new Properties();
		InputStream in = PropUtil.class.getClassLoader().getResourceAsStream(baseName.replace('.', '/') + ".properties");
		if (in != null)
		{
			try
			{
				properties.load(in);
				in.close();
			}
			catch (IOException e) {}
		}
		return properties;
	}
	
	public static String getDevicePropertyValue(String category, String prefix, String name, String key, String defaultValue)
	{
		return getDeviceProperties(category, prefix, name).getProperty(key, defaultValue);
	}
	
	public static Enumeration<?> getDevicePropertyKeys(String category, String prefix, String name)
	{
		return getDeviceProperties(category, prefix, name).propertyNames();
	}
	
	public static boolean hasKeyWithName(String category, String prefix, String name, String key)
	{
		return getDeviceProperties(category, prefix, name).containsKey(key);
	}
	
	public static String getPropertyValue(String prefix, String name, String key, String defaultValue)
	{
		return getDevicePropertyValue("", prefix, name, key, defaultValue);
	}
	
	/**
	 * The value of key in the file name.properties in the working directory, or defaultValue when
	 * the file or the key is missing.
	 */
	public static String getValueFromFile(String name, String key, String defaultValue)
	{
		Properties properties = new Properties();
		File file = new File(name + ".properties");
		if (file.exists())
		{
			try
			{
				InputStream in = new FileInputStream(file);
				properties.load(in);
				in.close();
			}
			catch (IOException e) {}
		}
		return properties.getProperty(key, defaultValue);
	}
	
	/**
	 * Writes name.properties in the working directory, replacing the file. A failed write is not
	 * reported.
	 */
	public static void writeProperties(String name, Properties properties)
	{
		try
		{
			OutputStream out = new FileOutputStream(name + ".properties");
			properties.store(out, null);
			out.close();
		}
		catch (IOException e) {}
	}
}
