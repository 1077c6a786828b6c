package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.filesprovider.ProjectFilesProvider;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.ProjectSettings;

/**
 * Create a standard project. 
 */
public class ProjectCreateOperation extends WorkspaceModifyOperation {
    public static final String CLASS_VERSION = "$Id: ProjectCreateOperation.java,v 1.1 2004/04/19 03:45:48 jdoe Exp $";

    public ProjectCreateOperation(ProjectConfiguration pConfig, String pProjectName, IPath pProjectPath, IOverwriteQuery pOverwriteQuery) {
        mProjectConfig = pConfig;
        mProjectName = pProjectName;
        mProjectPath = pProjectPath;
        mOverwriteQuery = pOverwriteQuery;
    }

    public IProject getProject() {
        return mProjectHandle;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public IPath getProjectPath() {
        return mProjectPath;
    }

    protected void execute(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        // 100 ticks for creating the project and 1900 for importing files.
        pMonitor.beginTask("Creating a project : ", 2000);

        pMonitor.subTask("create the project itself");
        // Every later step, including createFolder and the subclasses' upgrades, works through
        // this handle; it stays null until this line runs.
        mProjectHandle = createProject(new SubProgressMonitor(pMonitor, 100));

        pMonitor.subTask("import files to the project");
        populateProject(mProjectConfig, new SubProgressMonitor(pMonitor, 1900));

        pMonitor.done();
    }

    protected IProject createProject(IProgressMonitor pMonitor) throws CoreException, InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }

        try {
            pMonitor.beginTask("", 2000);

            pMonitor.subTask("create .project file");
            IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription description = workspace.newProjectDescription(projectHandle.getName());
            // A null project path means the project lives in the default location inside the
            // workspace.
            description.setLocation(getProjectPath());
            if (pMonitor.isCanceled()) {
                throw new InterruptedException();
            }

            // Creating and opening the project take 1000 ticks each of the 2000.
            projectHandle.create(description, new SubProgressMonitor(pMonitor, 1000));
            if (pMonitor.isCanceled()) {
                throw new InterruptedException();
            }

            projectHandle.open(new SubProgressMonitor(pMonitor, 1000));

            return projectHandle;
        } finally {
            pMonitor.done();
        }
    }

    protected void populateProject(ProjectConfiguration pConfig, IProgressMonitor pMonitor) throws CoreException, InvocationTargetException,
            InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }

        try {
            // A null configuration or one with no settings imports nothing and consumes a single
            // tick.
            if (pConfig == null || pConfig.getProjectSettings().length < 1) {
                pMonitor.beginTask("", 1);
                return;
            }
            ProjectSettings[] settings = pConfig.getProjectSettings();
            // Each settings entry gets 1000 ticks, split evenly among its providers in
            // importFiles.
            pMonitor.beginTask("", settings.length * 1000);
            int sizei = settings.length;
            for (int i = 0; i < sizei; i++) {
                importFiles(settings[i], new SubProgressMonitor(pMonitor, 1000));
                if (pMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
            }
        } finally {
            pMonitor.done();
        }
    }

    protected void importFiles(ProjectSettings pSettings, IProgressMonitor pMonitor) throws CoreException, InvocationTargetException,
            InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }

        try {
            ProjectFilesProvider[] providers = pSettings.getProjectFilesProviders();
            // Settings without providers are skipped after reporting one tick.
            if (providers == null || providers.length < 1) {
                pMonitor.beginTask("", 1);
                return;
            }
            pMonitor.beginTask("", providers.length * 100);
            int sizei = providers.length;
            for (int i = 0; i < sizei; i++) {
                // All providers of one settings entry import into the same parent folder and share
                // the operation's overwrite query.
                importFiles(providers[i], pSettings.getParentFolder(), mOverwriteQuery,
                        new SubProgressMonitor(pMonitor, 100));
                if (pMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
            }
        } finally {
            pMonitor.done();
        }
    }

    protected void importFiles(
            ProjectFilesProvider pProvider,
            IPath pParentFolder,
            IOverwriteQuery pOverwriteQuery,
            IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        try {
            // -1 is IProgressMonitor.UNKNOWN, since the number of folders and files to import is
            // not known in advance.
            pMonitor.beginTask("", -1);
            IPath parentPath;
            // Without a parent folder, files go straight into the project root; otherwise the
            // parent folder is created first if it is missing.
            if (pParentFolder == null) {
                parentPath = mProjectHandle.getFullPath();
            } else {
                IFolder parentFolder = createFolder(mProjectHandle, pParentFolder, new SubProgressMonitor(pMonitor, 1));
                parentPath = parentFolder.getFullPath();
            }

            ImportOperation op = new ImportOperation(parentPath, pProvider.getSource(), pProvider.getStructureProvider(), pOverwriteQuery);
            op.run(new SubProgressMonitor(pMonitor, -1));
        } finally {
            pMonitor.done();
        }
    }

    protected IFolder createFolder(IProject pProject, IPath pFolder, IProgressMonitor pMonitor) throws CoreException {
        // A null or empty path returns null before the monitor is touched.
        if (pFolder == null || pFolder.segmentCount() < 1) {
            return null;
        }
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        try {
            pMonitor.beginTask("", -1);
            // The path is relative to the project and each missing segment is created from the top
            // down; for example web/WEB-INF/lib creates web, then web/WEB-INF, then
            // web/WEB-INF/lib, and folders that already exist are kept.
            IFolder parentFolder = mProjectHandle.getFolder(pFolder.segment(0));
            if (!parentFolder.exists()) {
                pMonitor.subTask("create " + parentFolder.toString());
                // force is false and local is true, so creation fails with a CoreException when
                // something not yet known to the workspace already sits at that location on disk.
                parentFolder.create(
                        false, 
                       true, 
                       new SubProgressMonitor(pMonitor, 1));
            }
            for (int i = 1; i < pFolder.segmentCount(); i++) {
                parentFolder = parentFolder.getFolder(new Path(pFolder.segment(i)));
                if (!parentFolder.exists()) {
                    pMonitor.subTask("create " + parentFolder.toString());
                    parentFolder.create(
                        false, 
                        true, 
                        new SubProgressMonitor(pMonitor, 1));
                }
            }
            // This returns the deepest folder in the path.
            return parentFolder;
        } finally {
            pMonitor.done();
        }
    }

    protected IOverwriteQuery getOverwriteQuery() {
        return mOverwriteQuery;
    }

    private IProject mProjectHandle;
    private String mProjectName;
    private IPath mProjectPath;
    private ProjectConfiguration mProjectConfig;
    private IOverwriteQuery mOverwriteQuery;
}
