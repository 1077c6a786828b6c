package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * The rules of the input text validators: which entries pass, which ask for input (INFO) and
 * which are refused (ERROR), with their messages.
 */
public class InputTextValidatorTest
{
	/**
	 * The message is checked first, so a wrong severity is reported together with the message; the
	 * plugin id must be that of the UI plugin.
	 */
	private static void assertStatus(int pSeverity, String pMessage, IStatus pStatus)
	{
		assertEquals(pMessage, pStatus.getMessage());
		assertEquals(pMessage, pSeverity, pStatus.getSeverity());
		assertEquals("org.welvelix.eclipse.ui", pStatus.getPlugin());
	}

	/**
	 * Source and web folders are required, single-segment and not the root: empty asks for input,
	 * a nested folder or "/" is refused.
	 */
	@Test
	public void folderNamesMustBeOneFolderOfTheProject()
	{
		assertStatus(IStatus.INFO, "Source folder must be specified", InputTextValidator.validateSourceFolderName(""));
		assertStatus(IStatus.ERROR, "The source folder can not have a parent folder that is not the project folder",
				InputTextValidator.validateSourceFolderName("src/java"));
		assertStatus(IStatus.ERROR, "Root folder is not allowd", InputTextValidator.validateSourceFolderName("/"));
		// A valid entry gives an OK status whose message is empty, not null.
		assertStatus(IStatus.OK, "", InputTextValidator.validateSourceFolderName("src"));

		assertStatus(IStatus.INFO, "Web content folder must be specified", InputTextValidator.validateWebFolderName(""));
		assertStatus(IStatus.ERROR, "The web content folder can not have a parent folder that is not the project folder",
				InputTextValidator.validateWebFolderName("web/content"));
		assertStatus(IStatus.ERROR, "Root folder is not allowd", InputTextValidator.validateWebFolderName("/"));
		assertStatus(IStatus.OK, "", InputTextValidator.validateWebFolderName("web"));
	}

	/**
	 * The context root is optional (empty is the root context), must be a direct child of the root,
	 * and may not be the root itself.
	 */
	@Test
	public void contextRootIsOptionalButADirectChildOfTheRoot()
	{
		// Unlike the folders, an empty context root is OK rather than INFO.
		assertStatus(IStatus.OK, "", InputTextValidator.validateContextRootName(""));
		assertStatus(IStatus.ERROR, "The context root should be a direct child of the root",
				InputTextValidator.validateContextRootName("/portal/hello"));
		assertStatus(IStatus.ERROR, "Root is not allowd", InputTextValidator.validateContextRootName("/"));
		assertStatus(IStatus.OK, "", InputTextValidator.validateContextRootName("/hello"));
	}

	/**
	 * A given directory must exist on the local file system (a file passes too); the deployment
	 * directory is optional while the installation directory is asked for.
	 */
	@Test
	public void directoriesMustExistAndOnlyTheInstallationOneIsRequired() throws Exception
	{
		File folder = Files.createTempDirectory("validator").toFile();
		File file = new File(folder, "file.txt");
		// A plain file is created to show that a deployment directory check accepts any existing
		// path.
		file.createNewFile();
		// A path inside the fresh temporary folder that is never created, so it cannot exist.
		String missing = new File(folder, "missing").getPath();
		try
		{
			assertStatus(IStatus.OK, "", InputTextValidator.validateDeploymentDirectory(""));
			assertStatus(IStatus.ERROR, "The deployment directory does not exist",
					InputTextValidator.validateDeploymentDirectory(missing));
			assertStatus(IStatus.OK, "", InputTextValidator.validateDeploymentDirectory(folder.getPath()));
			assertStatus(IStatus.OK, "", InputTextValidator.validateDeploymentDirectory(file.getPath()));

			assertStatus(IStatus.INFO, "The installation directory must be specified",
					InputTextValidator.validateInstallationDirectory(""));
			assertStatus(IStatus.ERROR, "The installation directory does not exist",
					InputTextValidator.validateInstallationDirectory(missing));
			assertStatus(IStatus.OK, "", InputTextValidator.validateInstallationDirectory(folder.getPath()));
		}
		finally
		{
			// The file goes first, since File.delete does not remove a directory that is not
			// empty.
			file.delete();
			folder.delete();
		}
	}
}
