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
public class ValidatePortletDeploymentDescriptorOperation extends WorkspaceModifyOperation {

	public static final String CLASS_VERSION = "$Id: ValidatePortletDeploymentDescriptorOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
	private IProject mProject;
	private IFile mPortletFile;

	/** 
	 * Allows for portlet.xml(s) to be validated in the entire workspace.
	 */
	public ValidatePortletDeploymentDescriptorOperation() {
		mProject = null;
		mPortletFile = null;
	}

	/** 
	 * Allows for portlet.xml in the specified project to be validated
	 */
	public ValidatePortletDeploymentDescriptorOperation(IProject pProject) {
		// Only the project is set, so execute validates that project's portlet.xml.
		mProject = pProject;
	}

	/**
	 * Allows for the specified portlet.xml to be validated
	 * @param pPortletFile
	 */
	public ValidatePortletDeploymentDescriptorOperation(IFile pPortletFile) {
		mPortletFile = pPortletFile;
	}

	/**
	 * Executes the validation operation on the portlet.xml
	 */
	protected void execute(IProgressMonitor pProgressMonitor) throws CoreException, InvocationTargetException, InterruptedException {

		if (pProgressMonitor == null)
			pProgressMonitor = new NullProgressMonitor();

		// A project takes precedence over a file; with neither set, every open portlet project in
		// the workspace is checked.
		if (mProject != null) {
			validatePortletXML(mProject, pProgressMonitor);
			return;
		}

		if (mPortletFile != null) {
			validatePortletXML(mPortletFile, pProgressMonitor);
			return;
		}

		IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (allProjects == null)
			return;

		// Each project is worth 10 units, e.g. 4 projects give 40; closed projects and those
		// without the portlet nature still consume their 10 so the total is reached.
		pProgressMonitor.beginTask("", allProjects.length * 10);

		for (int i = 0, sizei = allProjects.length; i < sizei; i++) {
			IProject project = allProjects[i];
			if (!project.isOpen()) {
				pProgressMonitor.worked(10);
				continue;
			}

			if (!project.hasNature("org.welvelix.eclipse.core.portletnature")) {
				pProgressMonitor.worked(10);
				continue;
			}

			// Cancellation is checked only before a portlet project is validated, not for the
			// skipped ones.
			if (pProgressMonitor.isCanceled())
				throw new InterruptedException();

			validatePortletXML(project, new SubProgressMonitor(pProgressMonitor, 10));
		}

		pProgressMonitor.done();
	}

	private void validatePortletXML(IProject pProject, IProgressMonitor pProgressMonitor) throws CoreException, InvocationTargetException, InterruptedException {
		IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);
		// The portlet.xml path given by the portlet project is resolved relative to the project.
		IFile portletFile = pProject.getFile(portletProject.getPortletXML());
		validatePortletXML(portletFile, pProgressMonitor);
	}

	private void validatePortletXML(IFile pPortletFile, IProgressMonitor pProgressMonitor) throws CoreException, InvocationTargetException, InterruptedException {

		IProject project = pPortletFile.getProject();

		pProgressMonitor.beginTask("Validating portlet.xml in project [" + project.getName() + "] : ", 100);

		String version = PortletDeploymentDescriptorInspector.getVersion(pPortletFile);

		PortletDescriptorValidatorProvider provider = new PortletDescriptorValidatorProvider();
		IPortletDescriptorValidator validator = provider.getValidator(version, true);

		PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(pPortletFile);
		// Problems from an earlier run are cleared first, so the file shows only the results of
		// this run.
		reporter.deleteAllProblems();

		// Without a validator for the descriptor's version, one operation error is reported
		// instead of validating.
		if (validator == null) {
			reporter.addOperationError("Unable to find a validator for the portlet deployment descriptor");
		} else {
			// get the validator to do it's work
			validator.validate(reporter, new SubProgressMonitor(pProgressMonitor, 100));
		}

		// tell the reporter now to report all it's problems to the portlet.xml
		reporter.reportProblems();

		pProgressMonitor.done();
	}
}
