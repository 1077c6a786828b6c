package org.welvelix.eclipse.webunit.actions;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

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

/**
 * Context-menu action on a file: opens the webunit view, zooms it, and loads the selected Groovy
 * script into it as TestSuites.
 */
public class OpenWebunitViewAction implements IObjectActionDelegate {
  private IWorkbenchPage page_ ;
  private IProject iproject_ ;
  private IPath resource_;

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    IWorkbenchPartSite site = targetPart.getSite() ;
    page_ = site.getPage() ;
  }

  public void run(IAction action) {
    ViewController controller = null;
    try {
      // The cast assumes this view id is registered with WebunitView as its class.
      WebunitView view = (WebunitView) page_.showView("org.welvelix.eclipse.webunit.views.WebunitView") ;
      if(view == null) throw new Exception("Cannot find the view part") ;
      IWorkbenchPartReference partRef = page_.getActivePartReference();
      // toggleZoom exists only on the internal WorkbenchPage class, so page_ must be that
      // implementation.
      if(partRef != null) {
        ((WorkbenchPage)page_).toggleZoom(partRef) ;
      }
      controller = view.getViewController() ;
      TestSuites suites = createTestSuites() ;
      controller.getUnitTestView().setTestSuites(suites) ;
    } catch(Exception ex) {
      String trace = ExceptionUtil.getStackTrace(ex, 100) ;
      // If the failure came before the view controller was obtained, the trace goes to a plain
      // dialog instead.
      if(controller != null) {
        controller.showError(ex, trace) ;
      } else {
        Shell shell = new Shell();
        MessageDialog.openInformation(shell, "eXo Webunit Plugin Wrror", trace);
      }
    }
  }
  public void selectionChanged(IAction action, ISelection selection) {
    // Both casts assume the action is contributed only for file selections. An empty selection
    // keeps the previous project and path.
    IStructuredSelection sel = (IStructuredSelection) selection ;
    IFile file = (IFile) sel.getFirstElement() ;
    if(file == null) return ;
    iproject_ = file.getProject() ;
    resource_ = file.getFullPath() ;
  }
  // Builds a class loader from the project classpath and instantiates the selected Groovy test suites script
  private TestSuites createTestSuites() throws Exception {
    IJavaProject iJavaProject =  JavaCore.create(iproject_) ;
    final String projectLocation = iproject_.getLocation().toString() + "/";
    String groovyPath = null;
    String selectClass = resource_.toString();
    URL[] url = null ;
    // For a non-Java project the loader root is the script's own folder, and the class is looked
    // up by bare file name. Example: /proj/tests/Suite.groovy gives groovyPath location + "tests/"
    // and selectClass "Suite.groovy".
    if(iJavaProject == null) {
      url = new URL[1];
      selectClass = resource_.lastSegment();
      groovyPath = projectLocation + resource_.removeFirstSegments(1).removeLastSegments(1).toString() + "/";
      url[0] = new URL("file:" + groovyPath);
            
    } else {
      IClasspathEntry[] classPath = iJavaProject.getResolvedClasspath(true);
      ArrayList validPath = new ArrayList();
      // Workspace paths start with the project name, and removeFirstSegments(1) makes them
      // relative to the project location.
      validPath.add(projectLocation + iJavaProject.getOutputLocation().removeFirstSegments(1).toString() + "/") ;
      for(int i=0; i < classPath.length; i++) {
        String path  = classPath[i].getPath().toString() ;
        // JRE and Eclipse plugin entries are left out of the URL list, so their classes come
        // through the parent loader.
        if(path.indexOf("jre/lib") > 0 || path.indexOf("plugins/org.eclipse") > 0) continue ;
        if(classPath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT ) continue ;
        if(classPath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
          String srcPath = classPath[i].getPath().removeFirstSegments(1).toString();
          // Makes selectClass relative to the source root. Example: "/proj/src/a/Suite.groovy"
          // with srcPath "src" gives idx 6 and substring from 10, which is "a/Suite.groovy".
          int idx = selectClass.indexOf(srcPath);
          if (idx > 0) {
            selectClass = selectClass.substring(idx+srcPath.length()+1, selectClass.length());
          }
          // If there are several source folders, groovyPath ends up as the last one in classpath
          // order.
          groovyPath = projectLocation + classPath[i].getPath().removeFirstSegments(1).toString() + "/";
          validPath.add(groovyPath);
          IPath ipath = classPath[i].getOutputLocation();
          if(ipath != null) {
            validPath.add(projectLocation + ipath.removeFirstSegments(1).toString() + "/") ;
          }
        } else {
          // Library entries are added with their resolved path unchanged.
          validPath.add(path) ;
        }
      }
      url = new URL[validPath.size()] ;
      for(int i = 0; i < url.length; i++) {
        url[i] = new URL("file:" + (String)validPath.get(i));
        System.out.println("path: " + url[i].toString());
      }
    }
    System.out.println("select class : " + selectClass);
    System.out.println("groovy path : " + groovyPath);
    ClassLoader parentLoader = new URLClassLoader(url, TestSuites.class.getClassLoader()) ;
    // Append the groovy source directory to the java.class.path property
    String cpath = System.getProperty("java.class.path");
    // Appends only when the path is absent, so repeated runs do not keep growing the property.
    if (groovyPath != null && cpath.indexOf(groovyPath) < 0) {
      cpath = cpath+File.pathSeparator+"file:"+groovyPath;
      System.setProperty("java.class.path",cpath);
    }
    GroovyClassLoader classloader = new GroovyClassLoader(parentLoader) ;
    // If selectClass resolves against none of the URLs this is null, and openStream throws into
    // run's catch.
    URL classURL = classloader.getResource(selectClass) ;
    Class clazz = classloader.parseClass(classURL.openStream());
    // The script class must have a no-arg constructor and extend TestSuites, or the cast fails.
    TestSuites suites = (TestSuites) clazz.newInstance() ;
    return suites ;
  }
}
