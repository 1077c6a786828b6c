/*
 * Shows the loaded test suites as a tree, with a run-controller panel underneath, and keeps the
 * tree labels in step with run results. setTestSuites passes the suites to the controller panel
 * and rebuilds the tree: one top item per suite and one child per unit, each holding its suite or
 * unit object as item data. The two label methods and the selection listener read those objects
 * back from the items. Selecting an item shows its HTML summary in the result view's browser tab.
 * The parent must be a ViewController, because the listener casts getParent to that type.
 */
package org.welvelix.eclipse.webunit.views;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.welvelix.eclipse.webunit.widgets.ExoTree;
import org.welvelix.eclipse.webunit.widgets.ExoTreeItem;
import org.welvelix.test.web.TestSuites;
import org.welvelix.test.web.WebUnitMonitor;
import org.welvelix.test.web.WebUnitSuite;
import org.welvelix.test.web.unit.WebUnit;

/**
 * Tree of suites with their units as children, with the run controller panel below it.
 * Implemented as a composite rather than a view part.
 */
public class ExoWebUnitView extends Composite {
  private Tree unitTree_ ;
  private UnitTestControllerView unitTestControllerView_ ;
  
  /**
   * The parent is typed as ViewController because the selection listener reaches the result view
   * through getParent.
   */
  public ExoWebUnitView(ViewController parent) {
    super(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth  = 0 ;
    gridLayout.marginHeight = 0 ;
    gridLayout.verticalSpacing = 0 ;
    gridLayout.horizontalSpacing = 0 ;
    this.setLayout(gridLayout);
    
    // FILL_BOTH lets the tree take all the space the controller panel does not use.
    GridData gridData = new GridData(GridData.FILL_BOTH) ;
    unitTree_ = new ExoTree(this, SWT.SINGLE) ;
    unitTree_.setLayoutData(gridData);
    unitTree_.addSelectionListener(new TestItemSelecttionListener()) ;
    
    gridData = new GridData(GridData.FILL_HORIZONTAL) ;
    // The controller panel gets the height its tabs need and the tree takes the rest.
    unitTestControllerView_ = new UnitTestControllerView(this) ;
    unitTestControllerView_.setLayoutData(gridData);
  }

  public UnitTestControllerView getUnitTestControlellerView() {
    return unitTestControllerView_ ;
  }
 
  @SuppressWarnings("unchecked")
  public void setTestSuites(TestSuites testsuites) {
    // The controller panel gets the suites first; the tree is then emptied and rebuilt, so
    // repeated calls do not duplicate items.
    unitTestControllerView_.setTestSuites(testsuites) ;
    unitTree_.removeAll();
    List suites = testsuites.getSuites() ;
    for(int i = 0; i < suites.size(); i++) {
      WebUnitSuite suite = (WebUnitSuite) suites.get(i) ;
      // The item data set here is what the later casts depend on: a WebUnitSuite on top-level
      // items and a WebUnit on their children.
      TreeItem suiteItem = new ExoTreeItem(unitTree_, SWT.NONE) ;
      suiteItem.setText(suite.getName());
      suiteItem.setData(suite) ;
      List units =suite.getWebUnits() ;
      for(int j = 0; j < units.size(); j++) {
        WebUnit unit = (WebUnit)units.get(j) ;
        TreeItem unitItem = new ExoTreeItem(suiteItem, SWT.NONE) ;
        unitItem.setText(unit.getName());
        unitItem.setData(unit) ;
      }
    }
  }
  
  // Suite status: 3 ignored, 1 valid, 0 not run, anything else failed
  public void updateUnitTreeLabelStatus() {    
    TreeItem[] suiteItem = unitTree_.getItems() ;
    for(int i = 0; i < suiteItem.length; i++) {
      WebUnitSuite suite = (WebUnitSuite)suiteItem[i].getData() ;
      if(suite.getStatus() == 3) {
        suiteItem[i].setText("[I] " + suite.getName()); 
      } else {
        if(suite.getStatus() == WebUnitSuite.STATUS_VALID) {
          suiteItem[i].setText("[V] " + suite.getName());
        } else if(suite.getStatus() == WebUnitSuite.STATUS_NOT_RUN) {
          suiteItem[i].setText("[N] " + suite.getName());
        } else {
          suiteItem[i].setText("[X] " + suite.getName());
        }
      }
      
      // Unit labels are refreshed for every suite; those of an ignored suite become [I].
      TreeItem[] unitItem = suiteItem[i].getItems() ;
      for(int j = 0; j < unitItem.length; j++) {
        WebUnit unit = (WebUnit)unitItem[j].getData() ;
        WebUnitMonitor monitor = unit.getMonitor()  ;
        if(suite.getStatus() == 3) {
          unitItem[j].setText("[I]" + unit.getName()) ;
        } else if(monitor.getCounter() <= 0){
          unitItem[j].setText("[N] " + unit.getName()) ;
        } else if(monitor.getErrorCounter() > 0){          
          unitItem[j].setText("[X] " + unit.getName()) ;
        } else {
          unitItem[j].setText("[V] " + unit.getName()) ;
        }
      }
    }
  }
  
  public void clearUnitTreeLabelStatus() {    
    // Resets every label to [N] except those of ignored suites and their units, which become [I];
    // item data and results are left untouched.
    TreeItem[] suiteItem = unitTree_.getItems() ;
    for(int i = 0; i < suiteItem.length; i++) {
      WebUnitSuite suite = (WebUnitSuite)suiteItem[i].getData() ;
      if(suite.getStatus() == 3) {
        suiteItem[i].setText("[I]" + suite.getName()); 
      } else {
        suiteItem[i].setText("[N]" + suite.getName());
      }
      TreeItem[] unitItem = suiteItem[i].getItems() ;
      for(int j = 0; j < unitItem.length; j++) {
        WebUnit unit = (WebUnit)unitItem[j].getData() ;        
        if(suite.getStatus() == 3) {
          unitItem[j].setText("[I]" + unit.getName()) ;
        } else {
          unitItem[j].setText("[N]" + unit.getName()) ;
        }
      }
    }
  }
  
  class TestItemSelecttionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      // The tree is SINGLE-selection, so index 0 is the selected item.
      TreeItem item = unitTree_.getSelection()[0] ;
      Object data =item.getData() ;
      ViewController controller = (ViewController)getParent() ;
      // The browser tab is selected first, so the summary shows up in the visible tab.
      controller.getResultView().showBrowser() ;
      if(data instanceof WebUnitSuite) {
        WebUnitSuite suite = (WebUnitSuite) data ;
        String html = suite.getHtmlTextSummary() ;
        controller.getResultView().getBrowserView().getBrowser().setText(html) ;
      } else {
        // Any data that is not a suite is taken to be a unit, which holds for the children added
        // by setTestSuites.
        WebUnit unit = (WebUnit) data ;
        String html = unit.getUnitSummaryInXHTML() ;
        controller.getResultView().getBrowserView().getBrowser().setText(html) ;
      }
    }
  }  
}
