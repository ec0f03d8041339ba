import com.ap3.jpos.comminstaller.common.CommInstallerConst;
import com.ap3.jpos.comminstaller.common.CommunicationFiles;

import java.util.Arrays;
import java.util.List;

/**
 * The installer's part, as an example: small file lists, the three launcher scripts written into
 * the working directory for the running JVM, and the install mapping for the JRE given as
 * argument. From dist/: java -cp 'lib/*' ../common/example/InstallScripts.java TARGET_JRE
 */
public class InstallScripts extends CommunicationFiles {
	protected List<String> getLibraryFilesList() {
		return Arrays.asList("commons-lang-2.6.jar", "ap3-common-1.0.jar");
	}

	protected List<String> getLibraryExtFilesList() {
		return Arrays.asList("portmng-1.0.jar");
	}

	protected List<String> getBinTargetFilesList(boolean isX64) {
		return Arrays.asList(isX64 ? "libportlin64.so" : "libportlin.so");
	}

	protected List<String> getinstallSourceFilesList(boolean isX64) {
		return Arrays.asList("commons-lang-2.6.jar", "ap3-common-1.0.jar", "portmng-1.0.jar",
				isX64 ? "libportlin64.so" : "libportlin.so", "jpos.xml");
	}

	protected List<String> getinstallTargetFilesList(boolean isX64) {
		return getinstallSourceFilesList(isX64);
	}

	public static void main(String[] args) throws Exception {
		InstallScripts files = new InstallScripts();
		String javaHome = System.getProperty("java.home");
		files.createJCLUtilityScript(javaHome, CommInstallerConst.libraryPath);
		files.createTestProgramScript(javaHome, CommInstallerConst.libraryPath);
		files.createCheckHealthScript(javaHome, CommInstallerConst.libraryPath);

		boolean isX64 = System.getProperty("os.arch").contains("64");
		String[] sources = files.getSourceFilesList("install", isX64);
		String[] targets = files.getTargetFilesList(args[0], isX64);
		for (int i = 0; i < sources.length; i++)
			System.out.println(sources[i] + " -> " + targets[i]);
	}
}
