/*
 * Creates a Java project on top of the base project creation. After the base operation builds the
 * plain project, the natures are replaced by the Java nature, the raw classpath is set to the
 * configured libraries, and a default output folder is created. Then, for each settings entry, a
 * library folder is created and its jars are added to the classpath, and after that the source and
 * binary folders are created and each source folder is appended to the classpath. The per-settings
 * steps read the Java project handle from a field that only the upgrade step sets, so the upgrade
 * must run first.
 */
package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.JavaProjectSettings;

/**
 * Create a java project. It's like a standard project except that we are 
 * adding the java nature to it and creating the classpath settings for it.
 * 
 * @see ProjectCreateOperation
 */
public class JavaProjectCreateOperation 
extends ProjectCreateOperation {
    public static final String CLASS_VERSION = "$Id: JavaProjectCreateOperation.java,v 1.1 2004/04/19 03:45:48 jdoe Exp $";

    public JavaProjectCreateOperation(
        JavaProjectConfiguration pConfig, 
        String pProjectName, 
        IPath pProjectPath, 
        IOverwriteQuery pOverwriteQuery) {
        super(pConfig, pProjectName, pProjectPath, pOverwriteQuery);
        // A separate reference is kept with the JavaProjectConfiguration type so that the
        // Java-specific getters can be called without a cast.
        mProjectConfig = pConfig;
    }

    /**
     * Returns null until execute has finished upgradeToJavaProject.
     */
    public IJavaProject getJavaProject() {
        return mJavaProject;
    }

    protected void execute(IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        // Swapping a null monitor for a no-op one lets every later step call it without null
        // checks.
        if (pMonitor == null) {
          pMonitor = new NullProgressMonitor();
        }
        // The four sub-monitors share the 3000 units as 100 + 1900 + 500 + 500, so the upgrade
        // step drives most of the progress bar.
        pMonitor.beginTask("creating a java project : ", 3000);
        
        pMonitor.subTask("create the standard project itself");
        super.execute(new SubProgressMonitor(pMonitor, 100));
        
        pMonitor.subTask("upgrade to java project");
        // The field has to be set before the two add steps below, because they reach the Java
        // project through getJavaProject().
        mJavaProject = 
            upgradeToJavaProject(
                getProject(), 
                new SubProgressMonitor(pMonitor, 1900));
        
        pMonitor.subTask("assign jar files to the classpath");
        // Library folders are processed before source folders, so library jar entries land on the
        // classpath ahead of the appended source entries.
        addLibraryFolders(
            mProjectConfig,
            new SubProgressMonitor(pMonitor, 500));
            
        pMonitor.subTask("assign source folders and binary folders");
        addSourceAndBinary(
            mProjectConfig, 
            new SubProgressMonitor(pMonitor, 500));
            
        pMonitor.done();
    }
    
    protected IJavaProject upgradeToJavaProject(
        IProject pProject, 
        IProgressMonitor pMonitor) 
    throws CoreException, 
           InterruptedException {
        if (pMonitor == null) {
          pMonitor = new NullProgressMonitor();
        }
        // The 120 units match the sub-monitors below (50 + 50 + 10 + 10) when the output folder is
        // created.
        pMonitor.beginTask("converting the project to java project", 120);
        
        pMonitor.subTask("process the project description and adds the java nature");
        IProjectDescription description = pProject.getDescription();
        // The nature list is replaced, not extended, so the project ends up with the Java nature
        // only and any natures already in the description are dropped.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        pProject.setDescription(description, new SubProgressMonitor(pMonitor, 50));
        // Cancelling at this point leaves the new nature saved, because setDescription has already
        // run.
        if (pMonitor.isCanceled()) {
          throw new InterruptedException();
        }
    
        pMonitor.subTask("create the java project by calling the java core plugin");
        IJavaProject javaProject = JavaCore.create(pProject);
        // The raw classpath is overwritten with the configured libraries; source entries are
        // appended to it later by addToClasspath.
        javaProject.setRawClasspath(
            mProjectConfig.getProjectLibraries(), 
            new SubProgressMonitor(pMonitor, 50));
    
        IPath defaultBinary = mProjectConfig.getDefaultBinaryFolder();
        pMonitor.subTask("create the default binary folder");
        IFolder defaultBinaryFolder = 
            createFolder(
                getProject(), 
                defaultBinary, 
                new SubProgressMonitor(pMonitor, 10));
    
        // The output location is changed only when a folder comes back; otherwise the Java project
        // keeps whatever output location it already has.
        if (defaultBinaryFolder != null) {
          pMonitor.subTask("make the java project aware of the default binary folder");
          javaProject.setOutputLocation(
              defaultBinaryFolder.getFullPath(), 
              new SubProgressMonitor(pMonitor, 10));
          // Marking the output folder as derived flags its contents as generated build output.
          defaultBinaryFolder.setDerived(true);
        }
    
        pMonitor.done();
    
        return javaProject;
    }    
        
    protected void addSourceAndBinary(
        JavaProjectConfiguration pConfig, 
        IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        
        try {
            // An empty or missing configuration still starts and ends the monitor with one unit,
            // so the parent sub-monitor is fully consumed.
            if (pConfig == null || 
                pConfig.getProjectSettings().length < 1) {
                pMonitor.beginTask("", 1);
                return;
            }
            JavaProjectSettings[] settings = pConfig.getJavaProjectSettings();
            // Each settings entry gets 1000 units; for example, 3 entries give a 3000-unit task.
            pMonitor.beginTask("", settings.length * 1000);
            int sizei = settings.length;
            for (int i = 0; i < sizei; i++) {
                addSourceAndBinary(
                    settings[i], 
                    new SubProgressMonitor(pMonitor, 1000));
                // Cancellation is checked only between entries, so an entry that has started is
                // always completed first.
                if (pMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
            }
        } finally {
            // Done runs on early return and on exceptions alike, so the parent monitor always
            // receives its full share.
            pMonitor.done();
        }
    }
    
    protected void addSourceAndBinary(
        JavaProjectSettings pSettings, 
        IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        
        try {
            IPath sourcePath = pSettings.getSourceFolder();
            IPath binaryPath = pSettings.getBinaryFolder();
            IPath parentPath = pSettings.getParentFolder();
            
            // Every resolved path begins with the project segment. For project /demo, parent web
            // and source src, the result is /demo/web/src.
            IPath projectPath = getProject().getFullPath();
            IPath fullSourcePath = getPathRelativeToProject(
                projectPath, 
                parentPath, 
                sourcePath);
            IPath fullBinaryPath = getPathRelativeToProject(
                projectPath, 
                parentPath, 
                binaryPath);
            
            // A null result means the settings name no source folder; the binary folder is then
            // not created either. Settings without a binary folder create only the source folder.
            if (fullSourcePath == null) {
                // nothing to do
                pMonitor.beginTask("", 1);
                return;
            }
        
            // One unit is for the source folder and one for the binary folder; when there is no
            // binary folder, its unit is left to done().
            pMonitor.beginTask("", 2);
            
            pMonitor.subTask("create the source folder");
            // create the source folder.
            createFolder(
                getProject(),
                fullSourcePath.removeFirstSegments(1), 
                new SubProgressMonitor(pMonitor, 1));

            // create the binary folder.
            pMonitor.subTask("create the binary folder");
            if (fullBinaryPath != null) {
                createFolder(
                    getProject(), 
                    fullBinaryPath.removeFirstSegments(1), 
                    new SubProgressMonitor(pMonitor, 1));
            }
            
            // assign the source folder to the classpath.
            IClasspathEntry src = JavaCore.newSourceEntry(
                fullSourcePath);
            // Only the source folder goes onto the classpath; the binary folder is created but not
            // linked to this entry.
            addToClasspath(src, getJavaProject());

        } finally {
            pMonitor.done();
        }
    }
        
    protected void addLibraryFolders(
        JavaProjectConfiguration pConfig, 
        IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        
        try {
            if (pConfig == null || 
                pConfig.getProjectSettings().length < 1) {
                // With no settings, the monitor is still started and, in the finally block, ended
                // with one unit.
                pMonitor.beginTask("", 1);
                return;
            }
            JavaProjectSettings[] settings = pConfig.getJavaProjectSettings();
            pMonitor.beginTask("", settings.length * 1000);
            int sizei = settings.length;
            for (int i = 0; i < sizei; i++) {
                addLibraryFolder(
                    settings[i], 
                    new SubProgressMonitor(pMonitor, 1000));
                if (pMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
            }
        } finally {
            pMonitor.done();
        }
    }
    
    protected void addLibraryFolder(
        JavaProjectSettings pSettings, 
        IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        
        try {
            IPath libraryPath = pSettings.getLibraryFolder();
            IPath parentPath = pSettings.getParentFolder();
            
            IPath projectPath = getProject().getFullPath();
            IPath fullLibraryPath = getPathRelativeToProject(
                projectPath, 
                parentPath, 
                libraryPath);
            
            if (fullLibraryPath == null) {
                // nothing to do
                pMonitor.beginTask("", 1);
                return;
            }
        
            // One unit is for creating the folder and the other 99 go to the jar scan.
            pMonitor.beginTask("", 100);
            
            pMonitor.subTask("create the library folder");
            // create the library folder.
            IFolder libraryFolder = 
                createFolder(
                    getProject(),
                    fullLibraryPath.removeFirstSegments(1), 
                    new SubProgressMonitor(pMonitor, 1));
            
            pMonitor.subTask("assign all jar files in the library folder to the classpath");
            AddFolderToClasspathOperation addOp =
                new AddFolderToClasspathOperation(getJavaProject(), libraryFolder, true);
            // The folder returned by createFolder is passed straight to the classpath operation,
            // which adds the jars found in it.
            addOp.run(new SubProgressMonitor(pMonitor, 99));            
        } finally {
            pMonitor.done();
        }
    }
    
    /**
     * Utility function to return an absolute path given all the path equivalent
     * to project, parent folder and the folder we want to get an absolute path for.
     * 
     * @param pProject The full path of the project.
     * @param pParent The path of the parent folder relative to the project.
     * @param pFolder The path of the folder relative to the parent folder.
     */
    protected IPath getPathRelativeToProject(
        IPath pProject, 
        IPath pParent, 
        IPath pFolder) {
        IPath result = pProject;
        // An empty parent is skipped, so /demo with no parent and folder lib gives /demo/lib.
        if (pParent != null && 
            pParent.segmentCount() > 0) {
            result = result.append(pParent);
        }
        // A missing or empty folder yields null even when a parent is given; for example /demo,
        // web and an empty folder return null, which callers treat as nothing to create.
        if (pFolder != null &&
            pFolder.segmentCount() > 0) {
            result = result.append(pFolder);
        } else {
            result = null;
        }
        return result;
    }
    
    /**
     * Add the specified classpath entry to the classpath of 
     * the project.
     * 
     * @param pEntry the classpath entry to add.
     * @param pProject the java project to add the classpath entry to.
     */
    protected void addToClasspath(
        IClasspathEntry pEntry, 
        IJavaProject pProject)
    throws JavaModelException {
        IClasspathEntry[] oldEntries = pProject.getRawClasspath();
        // The entry is appended after all existing entries, so the classpath order follows the
        // order of the calls.
        IClasspathEntry[] newEntries = new IClasspathEntry[oldEntries.length+1];
        System.arraycopy(oldEntries, 0, newEntries, 0, oldEntries.length);
        newEntries[oldEntries.length] = pEntry;
        // The whole array is written back in a single call, which replaces the project's raw
        // classpath.
        pProject.setRawClasspath(newEntries, new NullProgressMonitor());
    }            
    
    /**
     * Set once by execute; stays null before that.
     */
    private IJavaProject mJavaProject;
    private JavaProjectConfiguration mProjectConfig;
}
