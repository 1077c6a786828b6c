package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Base for operations that change the workspace: subclasses implement execute, and run wraps it in
 * one workspace runnable while problems are gathered into a single multi-status.
 */
public abstract class WorkspaceModifyOperation implements IExoOperation {
	public static final String CLASS_VERSION = "$Id: WorkspaceModifyOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";

	/**
	 * Starts with an empty message; the first add call that brings a non-empty message sets it as
	 * the overall message, and later ones leave it as it is.
	 */
	private MessageMultiStatus mStatus = new MessageMultiStatus(
			"org.welvelix.eclipse.core", IStatus.OK, "", null);

	protected WorkspaceModifyOperation() {
	}

	protected abstract void execute(IProgressMonitor pMonitor)
			throws CoreException, InvocationTargetException, InterruptedException;

	/**
	 * Synchronized so that two runs of the same instance never overlap. A CoreException escaping
	 * the workspace run comes out as an InvocationTargetException, and a cancellation comes out as
	 * an InterruptedException.
	 */
	public final synchronized void run(IProgressMonitor pMonitor)
			throws CoreException, InvocationTargetException, InterruptedException {
		// A one-element array lets the anonymous runnable hand a checked exception out, because
		// IWorkspaceRunnable.run may only throw CoreException.
		final InvocationTargetException[] iteHolder = new InvocationTargetException[1];
		try {
			IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
				public void run(IProgressMonitor pm) throws CoreException {
					try {
						execute(pm);
					} catch (InvocationTargetException e) {
						// pass it outside the workspace runnable
						iteHolder[0] = e;
					} catch (InterruptedException e) {
						// report the interruption to the workspace as a cancellation
						throw new OperationCanceledException(e.getMessage());
					}
				}
			};
			// The workspace runs the whole runnable as one batch, so resource change notifications
			// are sent after execute returns.
			ResourcesPlugin.getWorkspace().run(workspaceRunnable, pMonitor);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} catch (OperationCanceledException e) {
			throw new InterruptedException(e.getMessage());
		}
		// This check runs only when the workspace run returned normally, so an exception stored by
		// execute is thrown here unchanged.
		if (iteHolder[0] != null) {
			throw iteHolder[0];
		}
	}

	public IStatus getStatus() {
		return mStatus;
	}

	/**
	 * A CoreException with a null or empty localized message is replaced by a new Status that
	 * carries the default message and keeps the original severity, plugin and code.
	 */
	protected void addToStatus(CoreException pException) {
		IStatus status = pException.getStatus();
		String message = pException.getLocalizedMessage();
		if ((message == null) || (message.length() < 1)) {
			message = getDefaultStatusErrorMessage();
			status = new Status(status.getSeverity(), status.getPlugin(),
					status.getCode(), message, pException);
		}

		mStatus.add(status);

		// Whatever message was chosen becomes the overall message if none is set yet, so it can be
		// the default error text.
		if ((mStatus.getMessage() == null) || (mStatus.getMessage().length() < 1)) {
			mStatus.setMessage(message);
		}
	}

	/**
	 * Unlike the CoreException overload, an empty message from the status is never replaced by a
	 * default here.
	 */
	protected void addToStatus(IStatus pStatus) {
		mStatus.add(pStatus);
		if ((mStatus.getMessage() == null) || (mStatus.getMessage().length() < 1)) {
			String message = pStatus.getMessage();
			if (message != null && message.length() > 0) {
				mStatus.setMessage(message);
			}
		}
	}

	protected String getDefaultStatusErrorMessage() {
		return "Unexpected core error during the operation.";
	}

	protected void addWarning(String pMessage, Throwable pError) {
		mStatus.add(new Status(IStatus.WARNING, "org.welvelix.eclipse.core", IStatus.OK,
				pMessage, pError));
		if ((mStatus.getMessage() == null) || (mStatus.getMessage().length() < 1)) {
			mStatus.setMessage(pMessage);
		}
	}

	protected void addError(String pMessage, Throwable pException) {
		mStatus.add(new Status(IStatus.ERROR, "org.welvelix.eclipse.core", IStatus.OK,
				pMessage, pException));

		if ((mStatus.getMessage() == null) || (mStatus.getMessage().length() < 1)) {
			mStatus.setMessage(pMessage);
		}
	}

	/**
	 * Exists only to widen access to the protected setMessage so the outer class can call it.
	 */
	private static class MessageMultiStatus extends MultiStatus {

		MessageMultiStatus(String pPluginId, int pCode, String pMessage,
				Throwable exception) {
			super(pPluginId, pCode, pMessage, exception);
		}

		/*
		 * (non-Javadoc) Method declared on Status.
		 */
		protected void setMessage(String pMessage) {
			super.setMessage(pMessage);
		}
	}

}
