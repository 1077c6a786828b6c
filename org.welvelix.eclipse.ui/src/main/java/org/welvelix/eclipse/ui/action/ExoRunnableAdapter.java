/*
 * Wraps an IExoOperation so a JFace progress dialog can run it, passing the dialog's monitor
 * through and translating the operation's exceptions into the two checked types
 * IRunnableWithProgress allows.
 */
package org.welvelix.eclipse.ui.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.welvelix.eclipse.core.operation.IExoOperation;

public class ExoRunnableAdapter implements IRunnableWithProgress
{
   public static final String CLASS_VERSION = "$Id: ExoRunnableAdapter.java,v 1.1 2004/04/19 03:37:26 devuser Exp $";
   
   private IExoOperation mOperation;

   public ExoRunnableAdapter(IExoOperation pOperation)
   {
      mOperation = pOperation;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
    */
   public void run(IProgressMonitor pMonitor) throws InvocationTargetException,
         InterruptedException
   {
      try
      {
        mOperation.run(pMonitor);
      }
      catch (OperationCanceledException e)
      {
         // A cancel becomes InterruptedException, which the deploy action silently ignores.
         throw new InterruptedException(e.getMessage());
      }
      catch (CoreException e)
      {
         // The CoreException is kept as the target, so callers recover its IStatus through
         // getTargetException.
         throw new InvocationTargetException(e);
      }
   }
}
