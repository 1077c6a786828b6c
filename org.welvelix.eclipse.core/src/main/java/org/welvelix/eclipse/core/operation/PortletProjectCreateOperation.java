package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;

/**
 * Create a portlet project. It's just like a standard java project, except that 
 * we are adding the portlet nature to it.
 *
 * @see JavaProjectCreateOperation
 */
public class PortletProjectCreateOperation extends JavaProjectCreateOperation {
  public static final String CLASS_VERSION =
      "$Id: PortletProjectCreateOperation.java,v 1.1 2004/04/19 03:45:48 jdoe Exp $";

  /**
   * Construct a portlet project create operation instance.
   */
  public PortletProjectCreateOperation(
      JavaProjectConfiguration pConfig,
      String pProjectName,
      IPath pProjectPath,
      IOverwriteQuery pOverwriteQuery) {
    super(pConfig, pProjectName, pProjectPath, pOverwriteQuery);
  }

  /**
   * Execute the project creation.
   */
  protected void execute(IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException {
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
    // The 3000 ticks are split 2500 for the Java project and 500 for the portlet nature.
    pMonitor.beginTask("creating a portlet project : ", 3000);

    pMonitor.subTask("create a java project first");
    // The Java nature has to be in place first, because upgradeToPortletProject keeps the natures
    // it finds and prepends its own.
    super.execute(new SubProgressMonitor(pMonitor, 2500));

    upgradeToPortletProject(getProject(), new SubProgressMonitor(pMonitor, 500));

    pMonitor.done();
  }

  /**
   * Upgrading to a portlet project is just a matter of assigning a new nature to 
   * a java project.
   * 
   * @param pProject The java project to be assigned a portlet nature.
   * @param pMonitor The progress monitor used to report the progress.
   */
  protected void upgradeToPortletProject(IProject pProject, IProgressMonitor pMonitor)
      throws CoreException, InterruptedException {
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
    pMonitor.beginTask("converting the project to portlet project", 50);

    pMonitor.subTask("process the project description and adds the portlet nature");
    IProjectDescription description = pProject.getDescription();

    // set the nature with our own nature first
    String[] natures = description.getNatureIds();
    // For example, [javanature] becomes [portletnature, javanature]: the portlet nature is first
    // and the earlier natures keep their order.
    String[] newNatures = new String[natures.length + 1];
    System.arraycopy(natures, 0, newNatures, 1, natures.length);
    newNatures[0] = "org.welvelix.eclipse.core.portletnature";
    description.setNatureIds(newNatures);

    pProject.setDescription(description, new SubProgressMonitor(pMonitor, 50));
    // The nature is already saved by this point, so cancelling here does not undo it.
    if (pMonitor.isCanceled()) {
      throw new InterruptedException();
    }

    pMonitor.done();
  }

}
