package com.ap3.jpos.util;

/**
 * Separators of the running platform, from the JVM's system properties.
 */
public class SystemProperties
{
	public static String getFileSeparator()
	{
		return System.getProperty("file.separator");
	}
	
	public static String getPathSeparator()
	{
		return System.getProperty("path.separator");
	}
	
	public static String getLFString()
	{
		return System.getProperty("line.separator");
	}
}
