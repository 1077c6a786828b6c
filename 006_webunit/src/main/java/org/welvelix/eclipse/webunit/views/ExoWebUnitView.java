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
 * Tree of the test suites and their web units, with the unit test controller below it.
 * Implemented as a composite rather than a view part.
 */
public class ExoWebUnitView extends Composite {
  private Tree unitTree_ ;
  private UnitTestControllerView unitTestControllerView_ ;
  /**
   * The parent must be the ViewController, because the selection listener casts getParent() back
   * to it.
   */
  public ExoWebUnitView(ViewController parent) {
    super(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout() ;
    gridLayout.marginWidth = 0 ;
    gridLayout.marginHeight = 0;
    gridLayout.verticalSpacing= 0 ;
    gridLayout.horizontalSpacing=0 ;
    this.setLayout(gridLayout); 
    GridData gridData = new GridData(GridData.FILL_BOTH) ;
    unitTree_ = new ExoTree(this, SWT.SINGLE) ;
    unitTree_.setLayoutData(gridData);
    unitTree_.addSelectionListener(new TestItemSelecttionListener());
    gridData = new GridData(GridData.FILL_HORIZONTAL) ;
    // The controller pane gets a fixed 150 pixel height and the tree takes the rest.
    gridData.heightHint = 150 ;
    unitTestControllerView_ = new  UnitTestControllerView(this) ;
    unitTestControllerView_.setLayoutData(gridData);
  }
  public UnitTestControllerView getUnitTestControlellerView() {
    return unitTestControllerView_ ;
  }
  
  public void setTestSuites(TestSuites testsuites) {
    // Hands the suites to the controller, then rebuilds the tree from scratch. Each item's data
    // holds its WebUnitSuite or WebUnit, and the status and selection code casts it back.
    unitTestControllerView_.setTestSuites(testsuites) ;
    unitTree_.removeAll();
    List suites = testsuites.getSuites() ;
    for(int i=0; i < suites.size(); i++) {
      WebUnitSuite suite =(WebUnitSuite) suites.get(i) ;
      TreeItem suiteItem = new ExoTreeItem(unitTree_, SWT.NONE);
      suiteItem.setText(suite.getName()) ;
      suiteItem.setData(suite);
      List units = suite.getWebUnits();
      for(int j=0; j < units.size(); j++) {
        WebUnit unit = (WebUnit) units.get(j) ;
        TreeItem unitItem = new ExoTreeItem(suiteItem, SWT.NONE);
        unitItem.setText(unit.getName());
        unitItem.setData(unit) ;
      }
    }
  }
  // Suite status: 3 ignored, 1 valid, 0 not run, anything else failed
  public void updateUnitTreeLabelStatus() {
    TreeItem[] suiteItem = unitTree_.getItems() ;
    for(int i = 0; i < suiteItem.length; i++) {
      WebUnitSuite suite = (WebUnitSuite) suiteItem[i].getData();
      if(suite.getStatus() == 3) {
        suiteItem[i].setText("[I] " + suite.getName()) ;
      }else {
        if(suite.getStatus() == 1) suiteItem[i].setText("[V] "  + suite.getName());
        else if(suite.getStatus() == 0) suiteItem[i].setText("[N] " + suite.getName())  ;
        else suiteItem[i].setText("[X] " + suite.getName()) ;
        // Unit labels are refreshed only for suites that are not ignored.
        TreeItem[] unitItem = suiteItem[i].getItems();
        for(int j =0; j < unitItem.length; j++) {
          WebUnit unit = (WebUnit) unitItem[j].getData() ;
          WebUnitMonitor monitor  =  unit.getMonitor();
          if(suite.getStatus() == 3) unitItem[j].setText("[I]" + unit.getName());
          else if(monitor.getCounter() <=0) unitItem[j].setText("[N] " + unit.getName());
          else if(monitor.getErrorCounter() > 0) unitItem[j].setText("[X] " + unit.getName());
          else unitItem[j].setText("[V] " + unit.getName());
        }
      }
    }
  }
  /**
   * Resets every label to not run, keeping the ignored mark on suites with status 3 and on their
   * units.
   */
  public void clearUnitTreeLabelStatus() {
    TreeItem[] suiteItem = unitTree_.getItems() ;
    for(int i = 0; i < suiteItem.length; i++) {
      WebUnitSuite suite = (WebUnitSuite) suiteItem[i].getData();
      if(suite.getStatus() == 3)  suiteItem[i].setText("[I]" + suite.getName());
      else suiteItem[i].setText("[N]" + suite.getName());
      TreeItem[] unitItem = suiteItem[i].getItems();
      for(int j =0; j < unitItem.length; j++) {
        WebUnit unit = (WebUnit) unitItem[j].getData() ;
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
      // The tree is SWT.SINGLE, so the first selected item is the only one.
      TreeItem item = unitTree_.getSelection()[0] ;
      Object data = item.getData() ;
      ViewController controller = (ViewController) getParent();
      controller.getResultView().showBrowser();
      // Suite items show the suite's HTML summary. Any other item data is treated as a WebUnit.
      if(data instanceof WebUnitSuite) {
        WebUnitSuite suite = (WebUnitSuite) data;
        String html = suite.getHtmlTextSummary() ;
        controller.getResultView().getBrowserView().getBrowser().setText(html) ;
      } else {
        WebUnit unit = (WebUnit) data ;
        String html = unit.getUnitSummaryInXHTML() ;
        controller.getResultView().getBrowserView().getBrowser().setText(html) ;
      }
    }
  }
}
