/*
 * Opens the webunit view for a Groovy file selected in the workbench, compiles that file and loads
 * the resulting test suites into the view. setActivePart records the workbench page, and
 * selectionChanged records the project and full path of the selected file. run needs both to have
 * happened first, because it reads page_, iproject_ and resource_. run shows the view, toggles
 * zoom on the active part and builds the suites through createTestSuites. createTestSuites turns
 * the project's classpath into a URLClassLoader, puts a GroovyClassLoader on top of it and
 * instantiates the compiled class. Any exception in run is shown in the view's controller once it
 * is known, otherwise in a modal dialog.
 */
package org.welvelix.eclipse.webunit.actions;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.internal.WorkbenchPage;
import org.welvelix.eclipse.webunit.ExceptionUtil;
import org.welvelix.eclipse.webunit.views.ViewController;
import org.welvelix.eclipse.webunit.views.WebunitView;
import org.welvelix.test.web.TestSuites;
import org.welvelix.test.web.WebUnitSuite;

public class OpenWebunitViewAction implements IObjectActionDelegate {

  /**
   * Taken from the site of the part the action was invoked on; run opens the view in this page.
   */
  private IWorkbenchPage page_;
  /**
   * Set by selectionChanged and null until a file has been selected; createTestSuites dereferences
   * it directly.
   */
  private IProject       iproject_;
  /**
   * Workspace-relative full path of the selected file, whose first segment is the project name.
   */
  private IPath          resource_;
      
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		IWorkbenchPartSite site = targetPart.getSite() ;
		page_ = site.getPage() ;
	}

	public void run(IAction action) {
    ViewController controller = null ;
		try {
      // A missing or differently typed view ends up in the catch block below, where no controller
      // exists yet.
      // The cast assumes this view id is registered with WebunitView as its class.
      WebunitView view = (WebunitView)page_.showView("org.welvelix.eclipse.webunit.views.WebunitView") ;
      if(view == null) throw new Exception("Cannot find the view part") ;
      
      // The cast to the internal WorkbenchPage class assumes the page is that implementation; a
      // different page type ends in the catch block.
      IWorkbenchPartReference partRef = page_.getActivePartReference() ;
      if(partRef != null) {
        ((WorkbenchPage)page_).toggleZoom(partRef) ;
      }      
      
      // The controller is assigned before createTestSuites runs, so a failure while compiling or
      // instantiating the script is reported inside the view rather than in a dialog.
      controller = view.getViewController() ;
      TestSuites suites = createTestSuites() ;
      controller.getUnitTestView().setTestSuites(suites)  ;
		} catch(Exception ex) {
      // Both error paths show this stack trace text.
      String trace = ExceptionUtil.getStackTrace(ex, 100) ;      
      if(controller != null) {        
        controller.showError(ex, trace) ;
      } else {
        // A temporary shell parents the modal dialog and is disposed once the dialog has been
        // closed.
        Shell shell = new Shell() ;
        MessageDialog.openInformation(shell, "eXo Webunit Plugin Wrror", trace) ;
        shell.dispose() ;
      }
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The casts assume a structured selection whose first element is an IFile. An empty
		// selection returns early and leaves the previous project and path in place.
		IStructuredSelection sel = (IStructuredSelection)selection;
		IFile file = (IFile) sel.getFirstElement() ;
		if(file == null) return ;
    iproject_= file.getProject() ;
    resource_ = file.getFullPath() ;
	}
	
  /**
   * Compiles the selected Groovy file and wraps it as TestSuites. Returns null when the instance
   * is neither a WebUnitSuite nor a TestSuites.
   */
  // Builds a class loader from the project classpath and instantiates the selected Groovy test suites script
  private TestSuites createTestSuites() throws Exception {      
	  // When this is null, only the folder holding the file goes on the URL list and the class is
	  // looked up by its bare file name.
	  IJavaProject iJavaProject = JavaCore.create(iproject_) ;
    // Workspace paths begin with the project segment, so removeFirstSegments(1) yields the
    // project-relative part appended to this location. For example, location /ws/proj/ and
    // resource /proj/src/a/Suite.groovy give groovyPath /ws/proj/src/a/.
    String projectLocation = iproject_.getLocation().toString() + "/" ;
    String groovyPath = null ;
    String selectClass = resource_.toString() ;
    
    URL[] url = null ;
    if(iJavaProject == null) {
      url = new URL[1] ;
      selectClass = resource_.lastSegment() ;
      groovyPath = projectLocation + resource_.removeFirstSegments(1).removeLastSegments(1).toString() +"/" ;
      url[0] = new URL("file:" + groovyPath) ;
    } else {
      IClasspathEntry[] classPath = iJavaProject.getResolvedClasspath(true) ;
      ArrayList validPath = new ArrayList() ;
      // The project's default output folder is the first URL searched.
      validPath.add(projectLocation + iJavaProject.getOutputLocation().removeFirstSegments(1).toString()+ "/") ;
      for(int i = 0; i < classPath.length; i++) {
        String path = classPath[i].getPath().toString() ;
        // JRE and Eclipse plugin entries are left out of the URL list, so their classes come
        // through the parent loader.
        // indexOf > 0 means a match at position 0 does not skip the entry.
        if(path.indexOf("jre/lib") > 0) continue ;
        if(path.indexOf("plugins/org.eclipse") > 0) continue ;
        if(classPath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT) continue ;
        // For a source folder, selectClass is cut down to the path relative to that folder. For
        // example, /proj/src/a/Suite.groovy with srcPath src finds src at index 6 and keeps
        // everything from index 10, which is a/Suite.groovy.
        if(classPath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
          String srcPath = classPath[i].getPath().removeFirstSegments(1).toString() ;
          int idx = selectClass.indexOf(srcPath) ;
          if(idx > 0) {
            selectClass = selectClass.substring(idx + srcPath.length()+1 , selectClass.length()) ;
          }
           
          // groovyPath ends up as the location of the last source folder on the classpath; it is
          // later added to java.class.path and to the Groovy loader.
          groovyPath = projectLocation + classPath[i].getPath().removeFirstSegments(1).toString() +"/" ;
          validPath.add(groovyPath) ;
          IPath ipath = classPath[i].getOutputLocation() ;
          if(ipath != null) validPath.add(projectLocation + ipath.removeFirstSegments(1).toString() + "/") ;
         } else {
          // The remaining entries of a resolved classpath are libraries, which are added as their
          // raw path strings.
          validPath.add(path) ;
        }
      }
      url = new URL[validPath.size()] ;
      for(int i = 0; i < url.length; i++) {
        // Folder entries end in "/", which URLClassLoader treats as directories; entries without
        // it are treated as jar files.
        url[i] = new URL("file:" + (String)validPath.get(i)) ;
        System.out.println("path: " + url[i].toString());
      }
    }
    System.out.println("select class : " + selectClass);
    System.out.println("groovy path : " + groovyPath) ;
    // The parent is the loader that defined TestSuites, so the script and the plugin share the
    // WebUnitSuite and TestSuites classes, which the instanceof checks below depend on.
    ClassLoader parentLoader = new URLClassLoader(url, TestSuites.class.getClassLoader()) ;
    // Append the groovy source directory to the java.class.path property
    String cpath = System.getProperty("java.class.path");
    // The folder is appended only once; repeated runs with the same groovyPath leave the property
    // unchanged.
    if (groovyPath != null && cpath.indexOf(groovyPath) < 0) {
      cpath = cpath+File.pathSeparator+"file:"+groovyPath;
      System.setProperty("java.class.path",cpath);
    }
    GroovyClassLoader classloader = new GroovyClassLoader(parentLoader);
    classloader.addClasspath(groovyPath) ;
    // The resource is looked up through the URL list by the name computed above, either relative
    // to a source folder or as a bare file name.
    URL classURL = classloader.getResource(selectClass) ;
    Class clazz = classloader.parseClass(new GroovyCodeSource(classURL)) ;
    // The compiled class needs an accessible no-argument constructor.
    Object instance = clazz.newInstance() ;
    if(instance instanceof WebUnitSuite) {
      WebUnitSuite suite = (WebUnitSuite)instance ;
      // Required suites are added first, in list order, and the selected suite is added last.
      List requiredSuites = suite.getRequiredSuites() ;
      TestSuites suites = new TestSuites() ;
      if(requiredSuites != null) {
        for(int i = 0; i < requiredSuites.size(); i++) {
          WebUnitSuite rsuite = (WebUnitSuite)requiredSuites.get(i) ;
          suites.addSuite(rsuite) ;
        }
      }
      suites.addSuite(suite) ;
      return suites ;
    } else if(instance instanceof TestSuites) {
      TestSuites suites = (TestSuites)clazz.newInstance() ;
      return suites ;
    }
    return null ;
  }
}
