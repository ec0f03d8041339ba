package com.ap3.jpos.util;

import org.apache.commons.lang.SystemUtils;

/**
 * Launcher script parts that differ between Windows and the other systems.
 */
public class OSSpecificSystemProperties
{
	/**
	 * The java launcher under jrePath/bin: java.exe on Windows, java elsewhere.
	 */
	public static String getExecuteJavaBinPath(String jrePath)
	{
		return jrePath + SystemProperties.getFileSeparator() + "bin" + SystemProperties.getFileSeparator() +
				(SystemUtils.IS_OS_WINDOWS ? "java.exe" : "java");
	}
	
	/**
	 * The script's first count parameters, each after a space: " %1 %2" on Windows, " $1 $2"
	 * elsewhere.
	 */
	public static String getBatchParametes(int count)
	{
		StringBuilder parameters = new StringBuilder();
		for (int i = 1; i <= count; i++)
			parameters.append(SystemUtils.IS_OS_WINDOWS ? " %" + i : " $" + i);
		return parameters.toString();
	}
}
