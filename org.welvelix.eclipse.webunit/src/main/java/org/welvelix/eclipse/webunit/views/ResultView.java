package org.welvelix.eclipse.webunit.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.webunit.widgets.ExoText;

/**
 * Three tabs whose creation order fixes the indexes used by the show methods.
 */
public class ResultView extends Composite {
  private BrowserView  browserView_ ;
  private HtmlTextEditorView htmlView_ ;
  private Text         error_ ;
  private TabFolder    tabFolder_ ;  
  
  public ResultView(Composite parent)  {
    super(parent, SWT.NONE);
    this.setLayout(new GridLayout());
    GridData gridData = new GridData(GridData.FILL_BOTH) ;
    tabFolder_ = new TabFolder(this, SWT.NONE) ;
    tabFolder_.setLayoutData(gridData);
    
    TabItem browserTab = new TabItem(tabFolder_, SWT.NONE) ;
    browserTab.setText("Browser") ;        
    browserView_ = new BrowserView(tabFolder_) ;
    browserTab.setControl(browserView_) ;
    
    TabItem htmlCodeTab = new TabItem(tabFolder_, SWT.NONE) ;
    htmlCodeTab.setText("Html") ;
    htmlView_ = new HtmlTextEditorView(tabFolder_) ;
    htmlCodeTab.setControl(htmlView_) ;
    
    TabItem errorTab = new TabItem(tabFolder_, SWT.NONE) ;
    errorTab.setText("Error") ;
    error_ = new ExoText(tabFolder_, SWT.MULTI );
    error_.setText("") ;
    error_.setEditable(false);
    errorTab.setControl(error_);
  }
  
  public BrowserView getBrowserView() {return browserView_ ; }
  
  public Text getErrorView() {return error_ ; }
  
  public HtmlTextEditorView getHtmlEditorView() {return htmlView_ ; }
    
  /**
   * Indexes 0, 1 and 2 follow the tab creation order above, so reordering the tabs means changing
   * these.
   */
  public void showBrowser() {tabFolder_.setSelection(0) ; }
  
  public void showHtmlEditor() {tabFolder_.setSelection(1) ; }
  
  public void showError() {tabFolder_.setSelection(2) ; }
  
  /**
   * Focus goes to the browser tab, and this returns true whatever the result.
   */
  public boolean setFocus() {
    browserView_.setFocus() ;
    return true;
  }  
}
