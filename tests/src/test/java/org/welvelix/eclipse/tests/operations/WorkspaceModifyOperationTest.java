package org.welvelix.eclipse.tests.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.welvelix.eclipse.core.operation.WorkspaceModifyOperation;

/**
 * The base of the plug-ins' operations: the status it collects while an operation runs, and how run
 * hands failures and cancellations to its caller.
 */
public class WorkspaceModifyOperationTest {

	/**
	 * Every problem added is kept in the status, whose severity is the worst of them; the first
	 * non-empty message is the summary; a CoreException without a message gets the default message,
	 * and a status without one stays as it is.
	 */
	@Test
	public void theStatusKeepsEveryProblemAndTheFirstMessage() throws Exception {
		IStatus named = new Status(IStatus.INFO, "other.plugin", "locked");
		CoreException silent = new CoreException(new Status(IStatus.WARNING, "other.plugin", 7, "", null));
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor pMonitor) {
				// An empty message never becomes the summary. "locked" from the next status does.
				addToStatus(new Status(IStatus.INFO, "other.plugin", ""));
				// The wrapped status is kept as the very same object.
				addToStatus(new CoreException(named));
				// An empty message is replaced by the default one. Severity, plugin and code are
				// kept, and the exception itself is attached.
				addToStatus(silent);
				// Errors and warnings added by name carry the plug-in id
				// "org.welvelix.eclipse.core".
				addError("disk full", null);
				addWarning("skipped", null);
			}
		};
		op.run(null);

		IStatus status = op.getStatus();
		// ERROR is the worst of the five severities added.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("locked", status.getMessage());
		IStatus[] children = status.getChildren();
		assertEquals(5, children.length);
		assertEquals("", children[0].getMessage());
		assertSame(named, children[1]);
		assertEquals(IStatus.WARNING, children[2].getSeverity());
		assertEquals("other.plugin", children[2].getPlugin());
		assertEquals(7, children[2].getCode());
		assertEquals("Unexpected core error during the operation.", children[2].getMessage());
		assertSame(silent, children[2].getException());
		assertEquals(IStatus.ERROR, children[3].getSeverity());
		assertEquals("org.welvelix.eclipse.core", children[3].getPlugin());
		assertEquals(IStatus.WARNING, children[4].getSeverity());

		// Without an earlier message, the default one is the summary
		op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor pMonitor) {
				addToStatus(silent);
				addError("disk full", null);
			}
		};
		op.run(null);
		assertEquals("Unexpected core error during the operation.", op.getStatus().getMessage());
	}

	/**
	 * A CoreException of the operation comes out of run inside an InvocationTargetException, which is
	 * passed on as it is, and an interruption comes out as an InterruptedException.
	 */
	@Test
	public void runReportsFailuresAsInvocationTargetsAndInterruptionsAsSuch() {
		CoreException failure = new CoreException(new Status(IStatus.ERROR, "other.plugin", "broken"));
		// Only the cause is the same object. The InterruptedException below is checked by type and
		// message alone.
		assertSame(failure, ((InvocationTargetException) run(failure)).getTargetException());
		InvocationTargetException target = new InvocationTargetException(new IllegalStateException());
		assertSame(target, run(target));
		Exception interruption = run(new InterruptedException("stopped"));
		assertTrue(interruption instanceof InterruptedException);
		assertEquals("stopped", interruption.getMessage());
	}

	/** Runs an operation that throws the given exception, and gives back what run throws. */
	private static Exception run(Exception pThrown) {
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor pMonitor)
					throws CoreException, InvocationTargetException, InterruptedException {
				if (pThrown instanceof CoreException)
					throw (CoreException) pThrown;
				if (pThrown instanceof InvocationTargetException)
					throw (InvocationTargetException) pThrown;
				// Only the three exception types are passed in, so this cast always holds.
				throw (InterruptedException) pThrown;
			}
		};
		try {
			op.run(null);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	/** The changes of an operation reach the listeners in one notification, once it is over. */
	@Test
	public void changesAreNotifiedOnceTheOperationIsOver() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject("batch");
		// For each notification of folder b, whether folder a is in it too
		List<Boolean> notified = new ArrayList<Boolean>();
		// Only notifications that contain b are recorded. A single "true" means a and b arrived
		// together, after execute returned.
		IResourceChangeListener listener = pEvent -> {
			if (pEvent.getDelta().findMember(project.getFolder("b").getFullPath()) != null)
				notified.add(pEvent.getDelta().findMember(project.getFolder("a").getFullPath()) != null);
		};
		workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor pMonitor) throws CoreException {
					project.create(null);
					project.open(null);
					project.getFolder("a").create(true, true, null);
					project.getFolder("b").create(true, true, null);
					if (!notified.isEmpty())
						addError("notified during the operation", null);
				}
			};
			op.run(null);
			assertTrue(op.getStatus().isOK());
			assertEquals("[true]", notified.toString());
		} finally {
			// Removed before the delete, so the deletion is not recorded.
			workspace.removeResourceChangeListener(listener);
			project.delete(true, null);
		}
	}
}
