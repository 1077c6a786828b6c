package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation of the plug-ins that runs with a progress monitor.
 */
public interface IExoOperation {

	/**
	 * Runs the whole operation against the given monitor; a cancelled run ends with
	 * InterruptedException.
	 */
	public void run(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException;
}
