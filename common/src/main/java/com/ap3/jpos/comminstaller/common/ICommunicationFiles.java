package com.ap3.jpos.comminstaller.common;

import java.io.IOException;

/**
 * The installer's view of the files it installs and the launcher scripts it writes.
 */
public interface ICommunicationFiles
{
	public String[] getSourceFilesList(String sourceDir, boolean isX64);
	
	public String[] getTargetFilesList(String targetJREPath, boolean isX64);
	
	public void createTestProgramScript(String targetJREPath, String libraryPath) throws IOException;
	
	public void createCheckHealthScript(String targetJREPath, String libraryPath) throws IOException;
	
	public void createJCLUtilityScript(String targetJREPath, String libraryPath) throws IOException;
}
