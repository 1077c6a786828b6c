/*
 * Root composite of the view. It lays out the unit tree view in a 200-pixel-wide left column with
 * the result view filling the rest, and gives the child views access to each other. Child widgets
 * find it with findController, which walks up the parent chain, and they report problems through
 * showError.
 */
package org.welvelix.eclipse.webunit.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.welvelix.eclipse.webunit.ExceptionUtil;

public class ViewController extends Composite {

  private ExoWebUnitView    unitsView_    = null;

  private ResultView        resultView_;

  private ClassLoader       unitTestLoader_;

  /**
   * The path and project arguments are not used here. Any failure while building the children is
   * only printed, so a view field may stay null.
   */
  public ViewController(IPath resource, IProject iproject, Composite main) {
    super(main, SWT.NONE);
    try {
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 2; 
      gridLayout.marginHeight=0;
      gridLayout.marginWidth=0;
      gridLayout.verticalSpacing=0;
      gridLayout.horizontalSpacing=0;
      GridData mainGridData = new GridData(GridData.FILL_BOTH);
      
      setLayout(gridLayout);
      setLayoutData(mainGridData);

      GridData unitViewGridData = new GridData(GridData.FILL_VERTICAL);
      unitViewGridData.widthHint = 200;
      
      unitsView_ = new ExoWebUnitView(this);
      unitsView_.setLayoutData(unitViewGridData);
      
      GridData resultGridData = new GridData(GridData.FILL_BOTH);
      resultView_ = new ResultView(this);
      resultView_.setLayoutData(resultGridData);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public ClassLoader getUnitTestClassLoader() {
    return unitTestLoader_;
  }

  public ResultView getResultView() {
    return resultView_;
  }

  public ExoWebUnitView getUnitTestView() {
    return unitsView_;
  }

  public UnitTestControllerView getUnitTestControlellerView() {
    return unitsView_.getUnitTestControlellerView();
  }

  /**
   * When a throwable is given, the message argument is replaced by the throwable's stack trace in
   * a pre block. The text is then put in the error view and the result view's showError is called.
   */
  public void showError(Throwable t, String message) {
    if (t != null) {
      message = "<pre>" + ExceptionUtil.getStackTrace(t, 100) + "</pre>";
    }
    resultView_.getErrorView().setText(message);
    resultView_.showError();
  }

  public boolean setFocus() {
    resultView_.setFocus();
    return true;
  }
  
  /**
   * Starts at the control's parent, so the control itself is never returned; it yields null when
   * no ancestor is a ViewController.
   */
  public static ViewController findController(Control control) {
    Composite parent = control.getParent();
    while (parent != null) {
      if (parent instanceof ViewController) {
        return (ViewController) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }
}
