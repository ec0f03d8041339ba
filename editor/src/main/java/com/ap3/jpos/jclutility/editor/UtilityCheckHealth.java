package com.ap3.jpos.jclutility.editor;

import com.ap3.jpos.comminstaller.common.CommInstallerConst;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.lang.SystemUtils;

/**
 * Runs the check-health launcher that the installer wrote into the working directory.
 */
public class UtilityCheckHealth {

	/**
	 * Starts the script with the category and logical name as its two parameters. Its output goes
	 * to the program's console; a missing script, or one that can't be started, is told to the user.
	 */
	public void executeBatch(String category, String logicalName) {
		File script = new File(CommInstallerConst.CheckHealthScriptFilename + (SystemUtils.IS_OS_WINDOWS ? ".bat" : ".sh"));
		String problem;
		if (!script.exists()) {
			problem = script.getName() + " was not found in " + script.getAbsoluteFile().getParent();
		} else {
			try {
				new ProcessBuilder(script.getAbsolutePath(), category, logicalName).inheritIO().start();
				return;
			} catch (IOException e) {
				problem = e.getMessage();
			}
		}
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), problem,
				"Check Health", JOptionPane.ERROR_MESSAGE);
	}
}
