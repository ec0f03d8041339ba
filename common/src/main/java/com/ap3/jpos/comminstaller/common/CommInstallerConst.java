/*
 * Holds shared settings for the installer: the minimum Java version, the library folder name, the
 * dialog title, the main classes that the generated scripts launch, and the base names of those
 * scripts.
 */
package com.ap3.jpos.comminstaller.common;

public interface CommInstallerConst
{
	public static final double minimumJavaVersion = 1.5;
	public static final String libraryPath = "lib";
	public static final String MessageBoxTitle = "AP3 Communication Installer";
	
	public static final String JCLUtilityJarPackageClass = "com.ap3.jpos.jclutility.editor.ConfigurationUtilityMain";
	public static final String TestProgramJarPackageClass = "com.ap3.jpos.test.TestMainFrame";
	public static final String CheckHealthJarPackageClass = "com.ap3.jpos.checkhealth.CheckHealth";
	
	/**
	 * These are base names only; CommunicationFiles appends .bat or .sh depending on the OS.
	 */
	public static final String TestProgramScriptFilename = "ap3-testprogram";
	public static final String JCLUtilityScriptFilename = "ap3-jclutility";
	public static final String CheckHealthScriptFilename = "checkhealth";
}
