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
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.filesprovider.ProjectFilesProvider;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.ProjectSettings;

/**
 * This workspace modify operation will actually create a project and import
 * files in the provided {@link org.eclipse.core.resources.IResource IResource}
 * representing the content of the project.
 */
public class ProjectCreateOperation extends WorkspaceModifyOperation
{
   public static final String CLASS_VERSION =
      "$Id: ProjectCreateOperation.java,v 1.1 2004/04/19 03:45:48 hatimk Exp $";

   /** the name of the project to create */
   private String mProjectName;

   /** the path where to create the project */
   private IPath mProjectPath;

   /** the configuration used to create the portlet project */
   private ProjectConfiguration mProjectConfig;

   /**
    * Shared by every provider import of every settings entry; it is the callback that confirms
    * overwriting existing resources.
    */
   private IOverwriteQuery mOverwriteQuery;

   /** the final project created by the operation */
   private IProject mProjectHandle;

   /**
    * Returns the handle to the created project.
    */
   public IProject getProject()
   {
      return mProjectHandle;
   }

   /**
    * The name of the project to create
    */
   public String getProjectName()
   {
      return mProjectName;
   }
   public IPath getProjectPath()
   {
      return mProjectPath;
   }

   /**
    * Constructor for the project create operation.
    * 
    * @param pConfig the configuration of the project to create.
    * @param pProjectName the project name.
    * @param pProjectPath the path where to create the project.
    * @param pOverwriteQuery call back to confirm overwriting existing resources
    */
   public ProjectCreateOperation(
      ProjectConfiguration pConfig,
      String pProjectName,
      IPath pProjectPath,
      IOverwriteQuery pOverwriteQuery)
   {
      mProjectConfig = pConfig;
      mProjectName = pProjectName;
      mProjectPath = pProjectPath;
      mOverwriteQuery = pOverwriteQuery;
   }

   /**
    * @see org.welvelix.eclipse.core.operation.WorkspaceModifyOperation#execute(IProgressMonitor)
    */
   protected void execute(IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      // The 2000 ticks are split 100 for creating and opening the project and 1900 for populating
      // it; the two shares below must add up to this total.
      pMonitor.beginTask("Creating a project : ", 2000);

      // step1. create the project itself
      pMonitor.subTask("create the project itself");
      // The handle must be stored before populating, because importFiles and createFolder read
      // mProjectHandle rather than taking the project as a parameter.
      // Every later step, including createFolder and the subclasses' upgrades, works through
      // this handle; it stays null until this line runs.
      mProjectHandle = createProject(new SubProgressMonitor(pMonitor, 100));
      // step 2. populate the project
      pMonitor.subTask("import files to the project");
      populateProject(mProjectConfig, new SubProgressMonitor(pMonitor, 1900));

      pMonitor.done();
   }

   /**
    * This method will create the project itself. Populating the project with
    * files is done in the {@link #populateProject(ProjectConfiguration, IProgressMonitor)}.
    * 
    * @param pMonitor the progress monitor
    * @throws CoreException
    */
   protected IProject createProject(IProgressMonitor pMonitor) throws CoreException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         // Two halves of 1000 ticks each, one for create and one for open.
         pMonitor.beginTask("", 2000);

         // setup the project
         pMonitor.subTask("create .project file");

         IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());

         IWorkspace workspace = ResourcesPlugin.getWorkspace();
         IProjectDescription description = workspace.newProjectDescription(projectHandle.getName());
         // A null project path means the project lives in the default location inside the
         // workspace.
         description.setLocation(getProjectPath());

         // Cancellation is checked only between steps, so a cancel after create leaves the project
         // created but not opened.
         if (pMonitor.isCanceled())
         {
            throw new InterruptedException();
         }

         projectHandle.create(description, new SubProgressMonitor(pMonitor, 1000));

         if (pMonitor.isCanceled())
         {
            throw new InterruptedException();
         }

         // The project must be open before folders or files can be created in it during
         // population.
         projectHandle.open(new SubProgressMonitor(pMonitor, 1000));

         return projectHandle;
      }
      finally
      {
         // Done in finally so the monitor is closed on cancel or failure as well as on success.
         pMonitor.done();
      }
   }

   /**
    * Populate the project provided by {@link #getProject()} with its
    * initial content.
    * 
    * @param pConfig the configuration of the portlet project to create
    * @param pMonitor the progress monitor
    * @throws CoreException
    * @throws InvocationTargetException
    */
   protected void populateProject(ProjectConfiguration pConfig, IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         // With no configuration or no settings the monitor is still begun and then done in
         // finally, so the parent's 1900 ticks are consumed.
         if (pConfig == null || pConfig.getProjectSettings().length < 1)
         {
            pMonitor.beginTask("", 1);
            return;
         }

         ProjectSettings[] settings = pConfig.getProjectSettings();

         // Each settings entry gets 1000 ticks, split evenly among its providers in
         // importFiles.
         pMonitor.beginTask("", settings.length * 1000);

         for (int i = 0, sizei = settings.length; i < sizei; i++)
         {
            importFiles(settings[i], new SubProgressMonitor(pMonitor, 1000));

            // Cancellation is checked after each entry, so the import already running always
            // completes first.
            if (pMonitor.isCanceled())
            {
               throw new InterruptedException();
            }
         }
      }
      finally
      {
         pMonitor.done();
      }
   }

   /**
    * Import files to the parent folder namely if any project files provider is
    * available.
    * 
    * @param pSettings the project's configuration
    * @param pMonitor the progress monitor
    * @throws CoreException
    * @throws InvocationTargetException
    */
   protected void importFiles(ProjectSettings pSettings, IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         ProjectFilesProvider[] providers = pSettings.getProjectFilesProviders();

         // Settings without providers are skipped after reporting one tick.
         if (providers == null || providers.length < 1)
         {
            pMonitor.beginTask("", 1);
            return;
         }

         // Each provider gets 100 ticks, so for example 4 providers give a total of 400.
         pMonitor.beginTask("", providers.length * 100);

         for (int i = 0, sizei = providers.length; i < sizei; i++)
         {
            // All providers of one settings entry import into the same parent folder and share
            // the operation's overwrite query.
            importFiles(providers[i], pSettings.getParentFolder(), mOverwriteQuery, new SubProgressMonitor(pMonitor, 100));

            if (pMonitor.isCanceled())
            {
               throw new InterruptedException();
            }
         }
      }
      finally
      {
         pMonitor.done();
      }
   }

   /**
    * This will import the IResources provided by the
    * {@link ProjectFilesProvider} into the parent folder of the project.
    * 
    * @param pProvider
    * @param pParentFolder
    * @param pMonitor
    * @throws CoreException
    * @throws InvocationTargetException
    * @throws InterruptedException
    */
   protected void importFiles(
      ProjectFilesProvider pProvider,
      IPath pParentFolder,
      IOverwriteQuery pOverwriteQuery,
      IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         // The total is unknown, because the amount of import work is not known in
         // advance.
         pMonitor.beginTask("", IProgressMonitor.UNKNOWN);

         // get a suitable parent folder :
         IPath parentPath = null;
         // Without a parent folder (null or no segments), files go straight into the project
         // root; otherwise the parent folder is created first if it is missing.
         if (pParentFolder == null || pParentFolder.segmentCount() < 1)
         {
            parentPath = mProjectHandle.getFullPath();
         }
         else
         {
            // create the folder in the project
            IFolder parentFolder = createFolder(mProjectHandle, pParentFolder, new SubProgressMonitor(pMonitor, 1));
            parentPath = parentFolder.getFullPath();
         }

         // import files from the provider's source to the project
         ImportOperation op =
            new ImportOperation(
               parentPath,
               pProvider.getSource(),
               pProvider.getStructureProvider(),
               pOverwriteQuery);

         // let's do the import
         op.run(new SubProgressMonitor(pMonitor, IProgressMonitor.UNKNOWN));

      }
      finally
      {
         pMonitor.done();
      }
   }

   /**
    * Create a folder in the provided project
    * 
    * @param pProject the project in which the folder shall be created. Not
    *           <code>null</code>
    * @param pFolder the path of the folder. Not <code>null</code>
    * @param pMonitor the progress monitor for the operation
    * @return the folder that got created, <code>null</code> if none has been
    *         provided.
    * @throws CoreException
    */
   protected IFolder createFolder(IProject pProject, IPath pFolder, IProgressMonitor pMonitor) throws CoreException
   {
      // A null or zero-segment path creates nothing and returns before the monitor is begun or
      // done.
      if (pFolder == null || pFolder.segmentCount() < 1)
      {
         return null;
      }

      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         pMonitor.beginTask("", IProgressMonitor.UNKNOWN);

         // The path is relative to the project and each missing segment is created from the top
         // down; for example web/WEB-INF/lib creates web, then web/WEB-INF, then
         // web/WEB-INF/lib, and folders that already exist are kept.
         IFolder parentFolder = mProjectHandle.getFolder(pFolder.segment(0));

         if (!parentFolder.exists())
         {
            pMonitor.subTask("create " + parentFolder.toString());

            // Created unforced and local, so creation fails with a CoreException if the folder
            // already exists on disk but not in the workspace.
            parentFolder.create(false, true, new SubProgressMonitor(pMonitor, 1));
         }

         // Each later segment is nested in the previous one and existing folders are reused; for
         // example "a/b/c" creates at most three folders.
         for (int i = 1; i < pFolder.segmentCount(); i++)
         {
            parentFolder = parentFolder.getFolder(new Path(pFolder.segment(i)));

            if (!parentFolder.exists())
            {
               pMonitor.subTask("create " + parentFolder.toString());

               parentFolder.create(false, true, new SubProgressMonitor(pMonitor, 1));
            }
         }

         // This is the deepest folder of the path, which becomes the import target.
         return parentFolder;
      }
      finally
      {
         pMonitor.done();
      }
   }

   protected IOverwriteQuery getOverwriteQuery()
   {
      return mOverwriteQuery;
   }
}
