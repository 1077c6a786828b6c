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
 * Operation that modifies resources in the workspace.
 * A <code>WorkspaceModifyOperation</code> executes as an
 * <code>IWorkspaceRunnable</code> and collects the results of the
 * operation in a status.
 *
 * @see IWorkspaceRunnable
 * @see IProgressMonitor
 * @see InvocationTargetException
 * @see InterruptedException
 */
public abstract class WorkspaceModifyOperation implements IExoOperation {
  public static final String CLASS_VERSION = "$Id: WorkspaceModifyOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $"; //$NON-NLS-1$

	/**
	 * Starts with an empty message; the first add call that brings a non-empty message sets it as
	 * the overall message, and later ones leave it as it is.
	 */
	// The list of status object that describes the results of the operation
	private MessageMultiStatus mStatus = new MessageMultiStatus("org.welvelix.eclipse.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 *  Create a new operation.
	 */
	protected WorkspaceModifyOperation() {
		// do nothing
	}

	/**
	 * Perform the operation.
	 */
	protected abstract void execute(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException;

	/*
	 * Runs execute inside a workspace runnable.
	 * Synchronized so that two runs of the same instance never overlap. A CoreException escaping
	 * the workspace run comes out as an InvocationTargetException, and a cancellation comes out as
	 * an InterruptedException.
	 */
	public final synchronized void run(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException {
		// IWorkspaceRunnable.run may only throw CoreException, so an InvocationTargetException is
		// parked in this holder and rethrown after the workspace run.
		final InvocationTargetException[] iteHolder= new InvocationTargetException[1];
		try {
			IWorkspaceRunnable workspaceRunnable= new IWorkspaceRunnable() {
				public void run(IProgressMonitor pm) throws CoreException {
					try {
						execute(pm);
					} catch (InvocationTargetException e) {
						// pass it outside the workspace runnable
						iteHolder[0]= e;
					} catch (InterruptedException e) {
            // aggregating interruption to inner operation cancelation
						throw new OperationCanceledException(e.getMessage());
					}
				}
			};
			// The workspace runs the whole runnable as one batch, so resource change notifications
			// are sent after execute returns.
			ResourcesPlugin.getWorkspace().run(workspaceRunnable, pMonitor);
		} catch (CoreException e) {
			// A CoreException escaping execute surfaces to callers as an
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		} catch (OperationCanceledException e) {
			// converting cancelation to user interruption
			throw new InterruptedException(e.getMessage());
		}
		// This check runs only when the workspace run returned normally, so an exception stored by
		// execute is thrown here unchanged.
		if (iteHolder[0] != null)
			throw iteHolder[0];
	}

	/**
	 * Returns the result status describing the result of operation. 
	 * Can be called once the worspace operation is finished.
	 *
	 * @see	#run(IProgressMonitor) 
	 * @return IStatus the result of the operation
	 */
	public IStatus getStatus() {
		return mStatus;
	}

	/**
	 * Adds the given status to the operation's list of status.
	 */
	protected void addToStatus(CoreException pException) {
		IStatus status= pException.getStatus();
		String message= pException.getLocalizedMessage();
		// An exception without a message gets the default message. Its status is rebuilt with the
		// same severity, plugin and code and wraps the exception.
		if (message == null || message.length() < 1) {
			message= getDefaultStatusErrorMessage();
			status= new Status(status.getSeverity(), status.getPlugin(), status.getCode(), message, pException);
		}
		mStatus.add(status);
		
		// Only the first non-empty message becomes the summary; later ones never replace it.
		// Whatever message was chosen becomes the overall message if none is set yet, so it can be
		// the default error text.
		if (mStatus.getMessage() == null || mStatus.getMessage().length() < 1) {
			mStatus.setMessage(message);
		}

	}

	/**
	 * Adds the given status to the operation's list of status.
	 * Unlike the CoreException overload, an empty message from the status is never replaced by a
	 * default here.
	 */
	protected void addToStatus(IStatus pStatus) {
		mStatus.add(pStatus);
		
		if (mStatus.getMessage() == null || mStatus.getMessage().length() < 1) {
			String message= pStatus.getMessage();
			if (message != null && message.length() > 0) {
				mStatus.setMessage(message);
			}
		}
	}
	  
	/**
	 * Get the default status message for failure
	 */
	protected String getDefaultStatusErrorMessage() {
		return "Unexpected core error during the operation."; //$NON-NLS-1$
	}
	   
	/**
	 * Helper method to add a warning to the status list.
	 * 
	 * @param pMessage - String pMessage to add to status, cannot be <code>null</code>
	 */
	protected void addWarning(String pMessage, Throwable pError) {
		// Uses the same plugin id as the aggregate status.
		mStatus.add(new Status(IStatus.WARNING, "org.welvelix.eclipse.core", 0, pMessage, pError));
		
		if (mStatus.getMessage() == null || mStatus.getMessage().length() < 1) {
			mStatus.setMessage(pMessage);
		}
	}
	
	/**
	 * Helper method to add an error to the status list.
	 * 
	 * @param pMessage - String pMessage to add to status, cannot be <code>null</code>
	 */
	protected void addError(String pMessage, Throwable pException) {
		mStatus.add(new Status(IStatus.ERROR, "org.welvelix.eclipse.core", 0, pMessage, pException));
		
		if (mStatus.getMessage() == null || mStatus.getMessage().length() < 1) {
			mStatus.setMessage(pMessage);
		}
	}	

	/**
	 * Exists only to expose MultiStatus.setMessage, which is protected, to the enclosing class.
	 */
	private static class MessageMultiStatus extends MultiStatus {
		/**
		 * @param pPluginId
		 * @param pCode
		 * @param pMessage
		 * @param pException
		 */
		MessageMultiStatus(String pPluginId, int pCode, String pMessage, Throwable pException) {
			super(pPluginId, pCode, pMessage, pException);
		}
		/**
		 * @param pMessage
		 */
		/*
		 * (non-Javadoc) Method declared on Status.
		 */
		protected void setMessage(String pMessage) {
			super.setMessage(pMessage);
		}
	}
}
