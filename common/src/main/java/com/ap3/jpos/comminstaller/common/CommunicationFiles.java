/*
 * Builds launcher scripts for three programs, writes them to disk, and maps install file lists
 * onto folders under a target JRE. Each create method renders one script as text in a fixed order:
 * echo off, then a JAVA_HOME line, a PATH line, and one CLASS_PATH line for each jar found in
 * fixed folders whose name contains an entry from that program's fragment list, and finally a java
 * command naming a main class from CommInstallerConst. Mac and Linux checks choose the syntax
 * (export and $VAR, or set and %VAR%), while a Windows check alone chooses the .bat or .sh
 * extension. The file-list getters return null here, so getSourceFilesList and getTargetFilesList
 * depend on overrides that return real lists.
 */
package com.ap3.jpos.comminstaller.common;

import com.ap3.jpos.util.OSSpecificSystemProperties;
import com.ap3.jpos.util.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class CommunicationFiles implements ICommunicationFiles
{
	/**
	 * Each fragment is matched as a substring of jar names when the check-health class path is
	 * built. The order of this list sets the order of the CLASS_PATH lines within each folder
	 * scan.
	 */
	private List<String> CheckHealthScriptFilesList = Arrays.asList(new String[]{
																"xerces",
																"commons-lang",
																"control",
																"ap3-common",
																"portmng",
																"portwin",
																"portlin",
																"service",
																"checkhealth",
																"icu4j"});
	
	/**
	 * Same fragments as the check-health list, but without checkhealth and with jclutility and
	 * testprogram added.
	 */
	private List<String> TestProgramScriptFilesList = Arrays.asList(new String[]{
																"xerces",
																"commons-lang",
																"control",
																"ap3-common",
																"portmng",
																"portwin",
																"portlin",
																"service",
																"jclutility",
																"testprogram",
																"icu4j"});
	
	/**
	 * Contains no service or checkhealth entry, and is scanned only in libraryPath and jcl.
	 */
	private List<String> JCLUtilityScriptFilesList = Arrays.asList(new String[]{
																"xerces",
																"commons-lang",
																"control",
																"ap3-common",
																"portmng",
																"portwin",
																"portlin",
																"jclutility",
																"icu4j"});
	
	/**
	 * Returns null here. getTargetFilesList calls contains on this result, so that method depends
	 * on an override that returns a list.
	 */
	protected List<String> getLibraryFilesList()
	{
		return null;
	}
	
	protected List<String> getLibraryExtFilesList()
	{
		return null;
	}
	
	protected List<String> getBinSourceFilesList(boolean isX64)
	{
		return null;
	}
	
	/**
	 * Returns null here. getTargetFilesList calls contains on it once for every target name.
	 */
	protected List<String> getBinTargetFilesList(boolean isX64)
	{
		return null;
	}
		
	/**
	 * Returns null here. getSourceFilesList reads its size and entries directly.
	 */
	protected List<String> getinstallSourceFilesList(boolean isX64)
	{
		return null;
	}
	
	/**
	 * Returns null here. getTargetFilesList rewrites the entries of the returned list with set, so
	 * the list must allow set.
	 */
	protected List<String> getinstallTargetFilesList(boolean isX64)
	{
		return null;
	}

	/**
	 * Mac and Linux map to lib/amd64 or lib/i386 under the JRE, and every other OS maps to bin.
	 * For example, on Linux with isX64 true, JRE /opt/jre and separator /, the result is
	 * /opt/jre/lib/amd64.
	 */
	private String getTargetBinDirectory(String targetJREPath, boolean isX64)
	{
		if (SystemUtils.IS_OS_MAC_OSX)
		{
			if (isX64)
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "amd64";
			else
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "i386";
		}
		else if (SystemUtils.IS_OS_LINUX)
		{
			if (isX64)
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "amd64";
			else
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "i386";
		}
		else			
			return targetJREPath + SystemProperties.getFileSeparator() +"bin";
	}
	
	/**
	 * Unlike the syntax helpers below, which test for Mac and Linux, this choice tests only for
	 * Windows.
	 */
	private String getScriptFileExtension()
	{
		if (SystemUtils.IS_OS_WINDOWS)
			return ".bat";
		else
			return ".sh";
	}
	
	/**
	 * Produces the left side of an assignment (export NAME on Mac or Linux, set NAME elsewhere);
	 * callers append =value.
	 */
	private String addScriptHeader(String headerName)
	{
		if (SystemUtils.IS_OS_MAC_OSX)
			return "export " + headerName;
		else if (SystemUtils.IS_OS_LINUX)
			return "export " + headerName;
		else
			return "set " + headerName;
	}
	
	/**
	 * Produces a reference to a variable's current value ($NAME on Mac or Linux, %NAME%
	 * elsewhere), which lets each CLASS_PATH line extend the previous one.
	 */
	private String addScriptPrefixReservedString(String reservedString)
	{
		if (SystemUtils.IS_OS_MAC_OSX)
			return "$" + reservedString;
		else if (SystemUtils.IS_OS_LINUX)
			return "$" + reservedString;
		else
			return "%" + reservedString + "%";
	}
	
	private List<String> getJCLUtilityScriptFilesList()
	{
		return JCLUtilityScriptFilesList;
	}
	
	private List<String> getTestProgramScriptFilesList()
	{
		return TestProgramScriptFilesList;
	}
	
	private List<String> getCheckHealthScriptFilesList()
	{
		return CheckHealthScriptFilesList;
	}
	
	/**
	 * Scans libraryPath first and then the jcl folder. For each fragment, the first file in a
	 * folder whose name contains it adds one line that appends folder, separator and file name to
	 * CLASS_PATH. For example, with fragment control and a listing of a.jar and control-x.jar,
	 * only control-x.jar is added from that folder.
	 */
	private StringBuilder getJCLUtilityClassPathScript(String libraryPath)
	{
		StringBuilder script = new StringBuilder();
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getJCLUtilityScriptFilesList();
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < libFiles.size(); j++)
			{
				// This is a plain substring test, so a short fragment can match several jars.
				// Because File.listFiles guarantees no order, which match wins can differ between
				// systems.
				if (libFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
						SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() +
						libFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					// Stops after the first match, so each fragment adds at most one jar per
					// folder.
					break;
				}
			}
		}
		
		// This folder is relative to the working directory, not to libraryPath, and the script
		// lines carry the relative jcl path as well.
		libraryPath = "jcl";
		List<String> jclFiles = getFileListInDirectory(libraryPath, false, 0);
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < jclFiles.size(); j++)
			{
				if (jclFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() + 
							jclFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}
		return script;
	}
	
	/**
	 * Uses the same matching as the JCL utility class path, applied to three folders in order:
	 * libraryPath, jcl and test.
	 */
	private StringBuilder getTestProgramClassPathScript(String libraryPath)
	{
		StringBuilder script = new StringBuilder();
		
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getTestProgramScriptFilesList();
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < libFiles.size(); j++)
			{
				if (libFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() +
							libFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}
		
		libraryPath = "jcl";
		List<String> jclFiles = getFileListInDirectory(libraryPath, false, 0);
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < jclFiles.size(); j++)
			{
				if (jclFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() + 
							jclFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}

		// The test folder is also resolved against the working directory, and the test entries
		// come last on CLASS_PATH.
		libraryPath = "test";
		List<String> testFiles = getFileListInDirectory(libraryPath, false, 0);
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < testFiles.size(); j++)
			{
				if (testFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() + 
							testFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}
		return script;
	}
	
	/**
	 * Scans only libraryPath and then test, using the check-health fragments; the jcl folder is
	 * not included.
	 */
	private StringBuilder getCheckHealthClassPathScript(String libraryPath)
	{
		StringBuilder script = new StringBuilder();
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getCheckHealthScriptFilesList();
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < libFiles.size(); j++)
			{
				if (libFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() +
							libFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}
		
		libraryPath = "test";
		List<String> testFiles = getFileListInDirectory(libraryPath, false, 0);
		for (int i = 0 ; i < scriptFilesList.size(); i++)
		{
			for (int j = 0 ; j < testFiles.size(); j++)
			{
				if (testFiles.get(j).contains(scriptFilesList.get(i)))
				{
					script.append(addScriptHeader("CLASS_PATH") + "=" + addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + libraryPath + SystemProperties.getFileSeparator() + 
							testFiles.get(j) + SystemProperties.getPathSeparator() + SystemProperties.getLFString());
					break;
				}
			}
		}
		return script;
	}

	/**
	 * The order of lines matters: JAVA_HOME is set before PATH refers to it, and every CLASS_PATH
	 * line comes before the java command that expands it.
	 */
	private StringBuilder getJCLUtilityScript(String targetJREPath, String libraryPath)
	{
		StringBuilder script = new StringBuilder ();
		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + addScriptPrefixReservedString("PATH") +
				SystemProperties.getPathSeparator() + addScriptPrefixReservedString("JAVA_HOME") + 
				SystemProperties.getFileSeparator() + "bin" + SystemProperties.getLFString());
		// The class-path block already ends each line with a line break, so the extra break here
		// leaves a blank line before the command.
		script.append(getJCLUtilityClassPathScript(libraryPath) + SystemProperties.getLFString());
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + addScriptPrefixReservedString("CLASS_PATH") +
				 " " + CommInstallerConst.JCLUtilityJarPackageClass + SystemProperties.getLFString());
		
		return script;
	}
	
	private StringBuilder getTestProgramScript(String targetJREPath, String libraryPath)
	{
		StringBuilder script = new StringBuilder();
		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + addScriptPrefixReservedString("PATH") +
				SystemProperties.getPathSeparator() + addScriptPrefixReservedString("JAVA_HOME") + 
				SystemProperties.getFileSeparator() + "bin" + SystemProperties.getLFString());
		script.append(getTestProgramClassPathScript(libraryPath) + SystemProperties.getLFString());
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + addScriptPrefixReservedString("CLASS_PATH") +
				" " + CommInstallerConst.TestProgramJarPackageClass + SystemProperties.getLFString());
		
		return script;
	}
	
	private StringBuilder getCheckHealthScript(String targetJREPath, String libraryPath)
	{
		StringBuilder script = new StringBuilder();
		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + addScriptPrefixReservedString("PATH") +
				SystemProperties.getPathSeparator() + addScriptPrefixReservedString("JAVA_HOME") + 
				SystemProperties.getFileSeparator() + "bin" + SystemProperties.getLFString());
		script.append(getCheckHealthClassPathScript(libraryPath) + SystemProperties.getLFString());
		// Unlike the other two scripts, this command also gets
		// OSSpecificSystemProperties.getBatchParametes(2) appended after the main class name.
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + addScriptPrefixReservedString("CLASS_PATH") +
				" " + CommInstallerConst.CheckHealthJarPackageClass + OSSpecificSystemProperties.getBatchParametes(2) + SystemProperties.getLFString());
		return script;
	}
	
	/**
	 * Creates or overwrites filename relative to the working directory. On Linux only, it then
	 * runs chmod 755 so that the .sh file can be executed directly.
	 */
	private void writeScriptFile(String filename, byte[] script) throws IOException
	{
		File f = new File(filename);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(script);
		if (fos != null)
			fos.close();
		
		if (SystemUtils.IS_OS_LINUX)
		{
			Runtime.getRuntime().exec("/bin/chmod 755 " + filename);
		}
	}
	
	private String getTargetLibraryDirectory(String targetJREPath)
	{
		return targetJREPath + SystemProperties.getFileSeparator() + "lib";
	}
	
	private String getTargetLibraryExtDirectory(String targetJREPath)
	{
		return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "ext";						
	}
	
	/**
	 * Returns the bare names of regular files directly inside path, not full paths, in the order
	 * listFiles gives. Every caller in this class passes false and 0.
	 */
	private List<String> getFileListInDirectory(String path, boolean recursive, int depth)
	{
		List<String> files = new ArrayList<String>();
	        File dir = new File(path);
	        File[] fileList = dir.listFiles();
	        // A folder that is missing, or can't be read, adds no files.
	        if (fileList == null)
	        	return files;
	        try{
	            for (int i = 0; i < fileList.length; i++){
	                File file = fileList[i];

	                // Directories are never added as entries; only regular files pass this check.
	                if (file.isFile())
	                {
	                	String relativeFilePath = "";
	                	File pathFile = file;
	                	
	                	int recurDepth = depth;
	                	while (recurDepth > 0)
	                	{
	                		pathFile = pathFile.getParentFile();
	                		relativeFilePath = pathFile.getName() + SystemProperties.getFileSeparator() + relativeFilePath;
	                		recurDepth--;
	                	}
	                	relativeFilePath += file.getName();
	                	files.add(file.getName());
	                }
	                else if (recursive &&
	                		file.isDirectory())
	                {
	                	getFileListInDirectory(file.getCanonicalPath(), recursive, depth + 1);
	                }
	            }
	        }catch (IOException e){}
	        return files;
	}
	   
	/**
	 * Prefixes sourceDir and the file separator to each name from the install source list, keeping
	 * the order. For example, src and a.dll with separator / give src/a.dll.
	 */
	public String[] getSourceFilesList(String sourceDir, boolean isX64)
	{
		List<String> filesList = getinstallSourceFilesList(isX64);

		String[] list = new String[filesList.size()];
		
		for (int i = 0 ; i < list.length; i++)
			list[i] = sourceDir + SystemProperties.getFileSeparator() + filesList.get(i);
		
		return list;
	}
	
	/**
	 * Replaces each target name with its full path under the JRE. The checks run in the order lib,
	 * lib/ext, bin, so a name that appears in several lists ends up with the last matching folder.
	 * Names in none of the lists stay bare.
	 */
	public String[] getTargetFilesList(String targetJREPath, boolean isX64)
	{
		List<String> li = getinstallTargetFilesList(isX64);
		// Calling set while iterating is allowed because it does not change the list's size. A
		// list from Arrays.asList or an ArrayList works, but an unmodifiable list would throw.
		Iterator<String> iter = li.iterator();
		int idx = 0;
		while (iter.hasNext())
		{
			String filename = iter.next();
			if (getLibraryFilesList().contains(filename))
				li.set(idx, getTargetLibraryDirectory(targetJREPath) +
						SystemProperties.getFileSeparator() + filename);
			
			if (getLibraryExtFilesList().contains(filename))
				li.set(idx, getTargetLibraryExtDirectory(targetJREPath) +
						SystemProperties.getFileSeparator() + filename);
			
			if (getBinTargetFilesList(isX64).contains(filename))
				li.set(idx, getTargetBinDirectory(targetJREPath, isX64) +
						SystemProperties.getFileSeparator() + filename);
			idx++;
		}
		// The rewrite changes the returned list itself, so if getinstallTargetFilesList hands back
		// the same list on every call, the full paths persist into later calls.
		return li.toArray(new String[li.size()]);
	}
	

	/**
	 * Writes ap3-testprogram with .bat or .sh into the working directory. getBytes encodes the
	 * text with the platform's default charset.
	 */
	public void createTestProgramScript(String targetJREPath, String libraryPath) throws IOException
	{
		String testProgramScript = getTestProgramScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.TestProgramScriptFilename + 
				getScriptFileExtension(), 
				testProgramScript.getBytes());
	}
	
	/**
	 * Writes checkhealth with .bat or .sh into the working directory; its class path uses
	 * libraryPath and test.
	 */
	public void createCheckHealthScript(String targetJREPath, String libraryPath) throws IOException
	{
		String checkHealthScript = getCheckHealthScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.CheckHealthScriptFilename + 
				getScriptFileExtension(), 
				checkHealthScript.getBytes());
	}

	/**
	 * Writes ap3-jclutility with .bat or .sh into the working directory; its class path uses
	 * libraryPath and jcl.
	 */
	public void createJCLUtilityScript(String targetJREPath, String libraryPath) throws IOException
	{
		String jclUtilityScript = getJCLUtilityScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.JCLUtilityScriptFilename + 
				getScriptFileExtension(), 
				jclUtilityScript.getBytes());
	}
}
