package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.xmlvalidator.IPortletDescriptorValidator;
import org.welvelix.eclipse.core.xmlvalidator.PortletDescriptorValidatorProvider;
import org.welvelix.eclipse.core.xmlvalidator.PortletValidationProblemReporter;
import org.welvelix.eclipse.core.xmlvalidator.helper.PortletDeploymentDescriptorInspector;

/**
 * This operation validates the portlet deployment descriptor (portlet.xml) of a single
 * file, of a single project, or of every open portlet project in the workspace, and
 * reports the problems found on the portlet.xml.
 */
public class ValidatePortletDeploymentDescriptorOperation extends WorkspaceModifyOperation
{
   public static final String CLASS_VERSION =
      "$Id: ValidatePortletDeploymentDescriptorOperation.java,v 1.1 2004/04/19 03:45:48 hatimk Exp $";

   /**
    * Whichever of mProject and mPortletFile is set selects the mode; if neither is set, all open
    * portlet projects are validated.
    */
   private IProject mProject;

   private IFile mPortletFile;

   /**
    * With no target, execute validates every open project that has the portlet nature.
    */
   public ValidatePortletDeploymentDescriptorOperation()
   {
      mProject = null;
      mPortletFile = null;
   }

   /**
    * Constructor for a validate portlet deployment descriptor operation which
    * runs for a specific project.
    * 
    * @param pProject the project on which to run the validation
    */
   public ValidatePortletDeploymentDescriptorOperation(IProject pProject)
   {
      // Only the project is set, so execute validates that project's descriptor.
      mProject = pProject;
   }

   /**
    * Validate the portlet deployment descriptor for the portlet deployment
    * descriptor provided.
    * 
    * @param pPortletFile the file to validate
    */
   public ValidatePortletDeploymentDescriptorOperation(IFile pPortletFile)
   {
      // Only the file is set, so execute validates this descriptor alone.
      mPortletFile = pPortletFile;
   }

   /**
    * Executes the validation operation on the portlet.xml
    * 
    * @see org.welvelix.eclipse.core.operation.WorkspaceModifyOperation#execute(IProgressMonitor)
    */
   protected void execute(IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      // A project takes precedence over a file, and the whole monitor is handed down rather than a
      // sub-monitor.
      if (mProject != null)
      {
         validatePortletXML(mProject, pMonitor);
         return;
      }

      if (mPortletFile != null)
      {
         validatePortletXML(mPortletFile, pMonitor);
         return;
      }

      IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
      if (allProjects == null)
      {
         return;
      }

      // Each project is worth 10 ticks; skipped projects report them directly, and validated ones
      // pass them on through a sub-monitor.
      pMonitor.beginTask("", allProjects.length * 10);

      for (int i = 0, sizei = allProjects.length; i < sizei; i++)
      {
         IProject project = allProjects[i];
         if (!project.isOpen())
         {
            pMonitor.worked(10);
            continue;
         }

         // Checked after isOpen, because hasNature throws a CoreException on a closed project.
         if (!project.hasNature("org.welvelix.eclipse.core.portletnature"))
         {
            pMonitor.worked(10);
            continue;
         }

         // Cancellation is checked only before a portlet project is validated, not for the
         // skipped ones.
         if (pMonitor.isCanceled())
         {
            throw new InterruptedException();
         }
         // validate the portlet deployment descriptor of this project
         validatePortletXML(project, new SubProgressMonitor(pMonitor, 10));
      }

      pMonitor.done();
   }

   /**
    * Validate the portlet deployment descriptor for a project.
    * 
    * @param pProject the project for which to run the portlet deployment
    *           descriptor validation
    * @param pMonitor the monitor used to displays progress and allows the
    *           cancellation of a long running operation
    * @throws CoreException if the operation fails
    * @throws InvocationTargetException thrown if this operation throws an
    *            exception while executing
    * @throws InterruptedException if this operation detects a request to cancel,
    *            using IProgressMonitor.isCanceled(), it should exit by throwing
    *            InterruptedException
    */
   private void validatePortletXML(IProject pProject, IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);

      // The descriptor path given by the portlet project is resolved relative to pProject.
      IFile portletFile = pProject.getFile(portletProject.getPortletXML());

      validatePortletXML(portletFile, pMonitor);
   }

   /**
    * Validate the portlet deployment descriptor represented by a file.
    * 
    * @param pPortletFile the portlet deployment descriptor to validate
    * @param pMonitor the monitor used to displays progress and allows the
    *           cancellation of a long running operation
    * @throws CoreException if the operation fails
    * @throws InvocationTargetException thrown if this operation throws an
    *            exception while executing
    * @throws InterruptedException if this operation detects a request to cancel,
    *            using IProgressMonitor.isCanceled(), it should exit by throwing
    *            InterruptedException
    */
   private void validatePortletXML(IFile pPortletFile, IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      IProject project = pPortletFile.getProject();

      // All 100 ticks go to the validator; if there is no validator, done still closes the task.
      pMonitor.beginTask("Validating portlet.xml in project [" + project.getName() + "] : ", 100);

      // compute the version of portlet.xml to validate against

      String version = PortletDeploymentDescriptorInspector.getVersion(pPortletFile);

      // get the validator and validate using it
      PortletDescriptorValidatorProvider provider = new PortletDescriptorValidatorProvider();

      // The validator is chosen by the version read from the file, and is null when none matches
      // that version.
      IPortletDescriptorValidator validator = provider.getValidator(version, true);

      PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(pPortletFile);

      // Problems from an earlier run are cleared first, so the file shows only the results of
      // this run.
      reporter.deleteAllProblems();

      // A missing validator is reported as a problem on the file instead of being thrown, so a
      // loop over projects goes on.
      if (validator == null)
      {
         reporter.addOperationError("Unable to find a validator for the portlet deployment descriptor");
      }
      else
      {
         // get the validator to do it's work
         validator.validate(reporter, new SubProgressMonitor(pMonitor, 100));
      }

      // Problems are reported in both branches, after the earlier ones have been deleted.
      // tell the reporter now to report all it's problems to the portlet.xml
      reporter.reportProblems();

      pMonitor.done();
   }
}
