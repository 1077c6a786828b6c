/*
 * Holds the browser, HTML source and error text panes in one tab folder and exposes each of them
 * through a getter. Callers fill the panes and bring one to the front with the show methods, which
 * select a tab by its index.
 */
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
 * Three-tab result pane: the browser, the HTML source and the error text, added in that order.
 * Three tabs whose creation order fixes the indexes used by the show methods.
 */
public class  ResultView extends Composite {

  private BrowserView   browserView_;

  private HtmlTextEditorView htmlView_;

  private Text          error_;

  private TabFolder     tabFolder_;

  public ResultView(Composite parent) {
    super(parent, SWT.NONE);

    setLayout(new GridLayout());

    GridData gridData = new GridData(GridData.FILL_BOTH);
    tabFolder_ = new TabFolder(this, SWT.NONE);
    tabFolder_.setLayoutData(gridData);

    // Set tab for browser
    TabItem browserTab = new TabItem(tabFolder_, SWT.NONE);
    browserTab.setText("Browser");
    browserView_ = new BrowserView(tabFolder_);
    browserTab.setControl(browserView_);

    // Html Editr
    TabItem htmlCodeTab = new TabItem(tabFolder_, SWT.NONE);
    htmlCodeTab.setText("Html");
    htmlView_ = new HtmlTextEditorView(tabFolder_);
    htmlCodeTab.setControl(htmlView_);

    // add result view
    TabItem errorTab = new TabItem(tabFolder_, SWT.NONE);
    errorTab.setText("Error");

    // Read-only multi-line text that starts empty; callers fill it through getErrorView.
    error_ = new ExoText(tabFolder_, SWT.MULTI);
    error_.setText("");
    error_.setEditable(false);
    errorTab.setControl(error_);
  }

  public BrowserView getBrowserView() {
    return browserView_;
  }

  public Text getErrorView() {
    return error_;
  }

  public HtmlTextEditorView getHtmlEditorView() {
    return htmlView_;
  }

  public void showBrowser() {
    // Index 0 is the browser tab because it was created first.
    tabFolder_.setSelection(0);
  }

  public void showHtmlEditor() {
    tabFolder_.setSelection(1);

  }

  public void showError() {
    tabFolder_.setSelection(2);
  }

  /**
   * Focus is handed to the browser view, and true is returned whatever that call reports.
   */
  public boolean setFocus() {
    browserView_.setFocus();
    return true;
  }

}
