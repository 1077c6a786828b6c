/*
 * Checks that DeployWebappOperation copies a project's web folder into a target directory, and
 * that it asks an overwrite query when files there already exist. Setup creates a workspace
 * project named "deployed" with three files under web, plus a temporary deploy directory. Every
 * deploy call targets the same "hello" directory inside that deploy directory, so each
 * redeployment meets the files the previous one wrote. The query lambda records every path it is
 * asked about and returns mAnswer as it stands at that moment, so the test sets mAnswer before
 * each redeployment.
 */
package org.welvelix.eclipse.tests.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.DeployWebappOperation;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;

/**
 * Deployment of a web folder, exploded and packaged, and the overwrite query asked on a second
 * deployment.
 */
public class DeployWebappOperationTest {

	private IProject mProject;

	private File mDeployDir;

	// The paths the overwrite query was asked about, and the answer it gives
	private List<String> mAsked = new ArrayList<String>();

	/**
	 * Stays null until the second deployment; the first deployment never calls the query, which
	 * the isEmpty assertion checks.
	 */
	private String mAnswer;

	/**
	 * A single query instance is shared by every deploy call, so mAsked accumulates across all
	 * deployments in a test.
	 */
	private IOverwriteQuery mQuery = pPath -> {
		mAsked.add(pPath);
		return mAnswer;
	};

	@Before
	public void createWebFolder() throws Exception {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("deployed");
		mProject.create(null);
		mProject.open(null);
		create("web/WEB-INF/classes/demo/Hello.class", "class bytes");
		create("web/WEB-INF/web.xml", "<web-app/>");
		create("web/index.jsp", "v1");
		mDeployDir = Files.createTempDirectory("deploy").toFile();
	}

	@After
	public void deleteProject() throws CoreException {
		mProject.delete(true, null);
	}

	/**
	 * Creates each missing ancestor folder, outermost first, before creating the file, because a
	 * folder or file cannot be created under a parent that does not exist yet. For example,
	 * "web/WEB-INF/web.xml" has 3 segments, so the loop runs for i = 1 and 2 and creates "web" and
	 * then "web/WEB-INF".
	 */
	private void create(String pPath, String pContents) throws CoreException {
		IFile file = mProject.getFile(pPath);
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = mProject.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(pContents.getBytes()), true, null);
	}

	/**
	 * Passes the web folder as a workspace-relative full path and the target as a file-system
	 * directory; the operation is returned so callers can read its status after the run.
	 */
	private DeployWebappOperation deploy(int pOption) throws Exception {
		DeployWebappOperation op = new DeployWebappOperation(mProject, mProject.getFolder("web").getFullPath(),
				new File(mDeployDir, "hello"), pOption, mQuery);
		op.run(null);
		return op;
	}

	@Test
	public void explodedDeployCopiesTheWebFolderAndAsksBeforeOverwriting() throws Exception {
		assertTrue(deploy(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED).getStatus().isOK());
		File deployed = new File(mDeployDir, "hello");
		assertEquals("class bytes", Files.readString(new File(deployed, "WEB-INF/classes/demo/Hello.class").toPath()));
		assertEquals("<web-app/>", Files.readString(new File(deployed, "WEB-INF/web.xml").toPath()));
		assertTrue(mAsked.isEmpty());

		// Only index.jsp changes, so the source differs from the deployed copy, which still holds
		// "v1".
		mProject.getFile("web/index.jsp").setContents(new ByteArrayInputStream("v2".getBytes()), true, false, null);
		mAnswer = IOverwriteQuery.NO;
		deploy(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED);
		// One question for each of the three deployed files, including the two unchanged ones, so
		// the query is asked for every existing target and not only for changed ones.
		assertEquals(3, mAsked.size());
		assertEquals("v1", Files.readString(new File(deployed, "index.jsp").toPath()));

		mAnswer = IOverwriteQuery.YES;
		deploy(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED);
		assertEquals("v2", Files.readString(new File(deployed, "index.jsp").toPath()));

		// A CANCEL answer makes run throw InterruptedException rather than return a status.
		mAnswer = IOverwriteQuery.CANCEL;
		try {
			deploy(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED);
			fail("a cancelled overwrite stops the deployment");
		} catch (InterruptedException expected) {
		}
	}
}
