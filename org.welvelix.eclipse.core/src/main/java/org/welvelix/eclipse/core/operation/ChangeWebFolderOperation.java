package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.filesprovider.ProjectFilesProvider;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.WebappProjectSettings;

/**
 * This workspace modify operation moves the web settings of an existing Java project to the web
 * folder described by a {@link WebappProjectSettings}: the files of its providers are imported,
 * its WEB-INF/classes and WEB-INF/lib folders are created, the first becomes the default output
 * folder and the jar files of the second are added to the build path when asked.
 * <p>
 * The project itself already exists, so the project creation step of
 * {@link ProjectCreateOperation} just hands it over and only the import of the files is kept.
 * </p>
 */
public class ChangeWebFolderOperation extends ProjectCreateOperation
{
   /** the project whose web folder changes */
   private IProject mProject;

   /** the settings of the new web folder */
   private WebappProjectSettings mSettings;

   /** true when WEB-INF/classes of the new web folder becomes the default output folder */
   private boolean mMakeDefaultBinary;

   /** true when the jar files of WEB-INF/lib of the new web folder go to the build path */
   private boolean mAddJarsToClasspath;

   /**
    * Constructor for the web folder change operation.
    * 
    * @param pProject the existing Java project.
    * @param pSettings the settings of the new web folder, relative to the project.
    * @param pMakeDefaultBinary make WEB-INF/classes the default output folder.
    * @param pAddJarsToClasspath add the jar files of WEB-INF/lib to the build path.
    * @param pOverwriteQuery call back to confirm overwriting existing resources
    */
   public ChangeWebFolderOperation(
      IProject pProject,
      WebappProjectSettings pSettings,
      boolean pMakeDefaultBinary,
      boolean pAddJarsToClasspath,
      IOverwriteQuery pOverwriteQuery)
   {
      // The project's own name and the null path only satisfy the base constructor. createProject
      // is overridden below, so no project is created from them.
      super(createConfiguration(pSettings), pProject.getName(), null, pOverwriteQuery);
      mProject = pProject;
      mSettings = pSettings;
      mMakeDefaultBinary = pMakeDefaultBinary;
      mAddJarsToClasspath = pAddJarsToClasspath;
   }

   /**
    * The settings are the only entry of the configuration whose files are imported.
    */
   private static ProjectConfiguration createConfiguration(WebappProjectSettings pSettings)
   {
      ProjectConfiguration config = new ProjectConfiguration();
      // With this single settings entry, populateProject gives all of its 1000 ticks to these
      // settings and imports only their providers.
      config.addProjectSettings(pSettings);
      return config;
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

      // 1000 ticks for the import, then 100 for each folder and 800 for the build path.
      pMonitor.beginTask("changing the web content folder : ", 2000);

      pMonitor.subTask("import the web content files");
      // This stores mProject as the project handle before importing, so getProject() below returns
      // the existing project.
      super.execute(new SubProgressMonitor(pMonitor, 1000));

      IJavaProject javaProject = JavaCore.create(getProject());

      pMonitor.subTask("create the binary folder");
      // When the settings name no binary folder, getProjectRelativePath and createFolder both
      // return null. The output location then stays as it was, and the 400 ticks of that step are
      // left for done().
      IFolder binaryFolder =
         createFolder(getProject(), getProjectRelativePath(mSettings.getBinaryFolder()), new SubProgressMonitor(pMonitor, 100));
      if (mMakeDefaultBinary && binaryFolder != null)
      {
         pMonitor.subTask("make the java project aware of the default binary folder");
         javaProject.setOutputLocation(binaryFolder.getFullPath(), new SubProgressMonitor(pMonitor, 400));
         // Marking the output folder as derived keeps compiled classes apart from user resources.
         binaryFolder.setDerived(true, null);
      }

      pMonitor.subTask("create the library folder");
      // Likewise, with no library folder no jars are added, whatever mAddJarsToClasspath says.
      IFolder libraryFolder =
         createFolder(getProject(), getProjectRelativePath(mSettings.getLibraryFolder()), new SubProgressMonitor(pMonitor, 100));
      if (mAddJarsToClasspath && libraryFolder != null)
      {
         pMonitor.subTask("assign all jar files in the library folder to the classpath");
         AddFolderToClasspathOperation addOp = new AddFolderToClasspathOperation(javaProject, libraryFolder, true);
         addOp.run(new SubProgressMonitor(pMonitor, 400));
      }

      // done() also reports the ticks of any skipped step, since the total was fixed at 2000 up
      // front.
      pMonitor.done();
   }

   /**
    * The project already exists: nothing is created.
    * 
    * @see ProjectCreateOperation#createProject(IProgressMonitor)
    */
   protected IProject createProject(IProgressMonitor pMonitor)
   {
      // Nothing here opens the project, so it must already be open for the folders and files below
      // to be created in it.
      return mProject;
   }

   /**
    * The web folder may already hold files. Eclipse's import asks the overwrite query only about
    * the files it is given one by one, so the files of the provider are listed: the existing ones
    * are kept when the query says so, and the missing ones are added.
    * 
    * @see ProjectCreateOperation#importFiles(ProjectFilesProvider, IPath, IOverwriteQuery, IProgressMonitor)
    */
   protected void importFiles(
      ProjectFilesProvider pProvider,
      IPath pParentFolder,
      IOverwriteQuery pOverwriteQuery,
      IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      // With no parent folder configured, files go straight into the project root.
      IFolder parentFolder = createFolder(getProject(), pParentFolder, null);
      // parentPath is a full workspace path such as /myproject/web, the form ImportOperation takes
      // for its destination.
      IPath parentPath = (parentFolder == null) ? getProject().getFullPath() : parentFolder.getFullPath();

      List files = new ArrayList();
      // Only leaf files go into the list, so an empty folder of the source is not imported.
      collectFiles(pProvider.getStructureProvider(), pProvider.getSource(), files);
      ImportOperation op =
         new ImportOperation(parentPath, pProvider.getSource(), pProvider.getStructureProvider(), pOverwriteQuery, files);
      // The monitor goes to ImportOperation without beginTask here, so ImportOperation begins and
      // ends it.
      op.run(pMonitor);
   }

   /**
    * Adds the files found under the given element of the structure, walking down its folders.
    */
   private static void collectFiles(IImportStructureProvider pStructure, Object pElement, List pFiles)
   {
      // A null list of children counts as empty. The recursion goes as deep as the folders of the
      // source.
      List children = pStructure.getChildren(pElement);
      for (int i = 0; children != null && i < children.size(); i++)
      {
         Object child = children.get(i);
         if (pStructure.isFolder(child))
         {
            collectFiles(pStructure, child, pFiles);
         }
         else
         {
            pFiles.add(child);
         }
      }
   }

   /**
    * The folders of the settings are relative to their parent folder, which is relative to the
    * project; a null parent stands for the project itself.
    */
   private IPath getProjectRelativePath(IPath pFolder)
   {
      IPath parent = mSettings.getParentFolder();
      if (pFolder == null || parent == null)
      {
         return pFolder;
      }
      // For example, parent web and folder WEB-INF/classes give web/WEB-INF/classes. A null folder
      // stays null, so createFolder creates nothing.
      return parent.append(pFolder);
   }
}
