/*
 * Checks the launcher scripts and install targets that CommunicationFiles builds, through a
 * subclass with one-file lists. A class-level setup lays out empty jars under lib, jcl and test in
 * the working directory. Each script test then writes its script there and compares it with text
 * built by expectedScript, in the non-Windows form with $ parameters and .sh names. Tests that
 * write the same script read it back at once, so the order they run in does not matter.
 */
package com.ap3.jpos.comminstaller.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Surefire runs these in target/work, where the scripts are written and lib, jcl and test are
 * read.
 */
public class CommunicationFilesTest {
	/**
	 * Only the target-list test uses these lists; the expected scripts name the jars found under
	 * lib, not a.jar or b.jar.
	 */
	private final CommunicationFiles files = new CommunicationFiles() {
		protected List<String> getLibraryFilesList() {
			return Arrays.asList("a.jar");
		}

		protected List<String> getLibraryExtFilesList() {
			return Arrays.asList("b.jar");
		}

		protected List<String> getBinTargetFilesList(boolean isX64) {
			return Arrays.asList("c.so");
		}

		protected List<String> getinstallTargetFilesList(boolean isX64) {
			return Arrays.asList("a.jar", "b.jar", "c.so", "d.txt");
		}
	};

	@BeforeClass
	public static void layOutInstallFolder() throws IOException {
		// lib lists its files in another order than the script lists; xerces has no file at all.
		String[] jars = { "lib/portmng-1.0.jar", "lib/commons-lang-2.6.jar", "lib/ap3-common-1.0.jar",
				"jcl/jclutility-1.0.jar", "test/checkhealth-1.0.jar", "test/testprogram-1.0.jar" };
		for (String jar : jars) {
			// The parent folders come first because createNewFile throws when the parent is
			// missing; both calls leave existing files alone, so the setup passes again on a
			// rerun.
			new File(jar).getParentFile().mkdirs();
			new File(jar).createNewFile();
		}
	}

	private static String expectedScript(String javaLine, String... jars) {
		StringBuilder script = new StringBuilder("echo off\nexport JAVA_HOME=/opt/jre\nexport PATH=$PATH:$JAVA_HOME/bin\n");
		for (String jar : jars)
			script.append("export CLASS_PATH=$CLASS_PATH:" + jar + ":\n");
		// Example: expectedScript("X", "lib/a.jar") has one export line for lib/a.jar, then a
		// blank line, then "/opt/jre/bin/java -cp $CLASS_PATH X".
		return script + "\n/opt/jre/bin/java -cp $CLASS_PATH " + javaLine + "\n";
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)));
	}

	@Test
	public void jclUtilityScriptTakesLibThenJcl() throws IOException {
		files.createJCLUtilityScript("/opt/jre", "lib");
		assertEquals(expectedScript(CommInstallerConst.JCLUtilityJarPackageClass, "lib/commons-lang-2.6.jar",
				"lib/ap3-common-1.0.jar", "lib/portmng-1.0.jar", "jcl/jclutility-1.0.jar"), read("ap3-jclutility.sh"));
	}

	@Test
	public void testProgramScriptTakesLibThenJclThenTest() throws IOException {
		files.createTestProgramScript("/opt/jre", "lib");
		assertEquals(expectedScript(CommInstallerConst.TestProgramJarPackageClass, "lib/commons-lang-2.6.jar",
				"lib/ap3-common-1.0.jar", "lib/portmng-1.0.jar", "jcl/jclutility-1.0.jar", "test/testprogram-1.0.jar"),
				read("ap3-testprogram.sh"));
	}

	@Test
	public void checkHealthScriptSkipsJclAndPassesTwoParameters() throws IOException {
		files.createCheckHealthScript("/opt/jre", "lib");
		assertEquals(expectedScript(CommInstallerConst.CheckHealthJarPackageClass + " $1 $2", "lib/commons-lang-2.6.jar",
				"lib/ap3-common-1.0.jar", "lib/portmng-1.0.jar", "test/checkhealth-1.0.jar"), read("checkhealth.sh"));
	}

	@Test
	public void missingLibraryFolderAddsNoFiles() throws IOException {
		files.createCheckHealthScript("/opt/jre", "absent");
		assertEquals(expectedScript(CommInstallerConst.CheckHealthJarPackageClass + " $1 $2", "test/checkhealth-1.0.jar"),
				read("checkhealth.sh"));
	}

	@Test
	public void targetFilesGoToTheirJreFolders() {
		// Library files land in lib, ext files in lib/ext, and bin files in lib/amd64 for 64-bit
		// or lib/i386 otherwise; a file in none of these lists keeps its bare name.
		assertArrayEquals(new String[] { "/opt/jre/lib/a.jar", "/opt/jre/lib/ext/b.jar", "/opt/jre/lib/amd64/c.so", "d.txt" },
				files.getTargetFilesList("/opt/jre", true));
		assertEquals("/opt/jre/lib/i386/c.so", files.getTargetFilesList("/opt/jre", false)[2]);
	}
}
