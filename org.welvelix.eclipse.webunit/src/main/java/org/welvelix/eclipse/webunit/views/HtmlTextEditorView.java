/*
 * Holds an editable, scrollable text area with a Preview button below it, and setText replaces the
 * area's content. Pressing Preview finds the ViewController for the button, loads the area's
 * current text into the result view's browser, and then shows that browser.
 */
package org.welvelix.eclipse.webunit.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.welvelix.eclipse.webunit.widgets.ExoTextEditor;

/**
 * Allows enduser to set the html text
 */
public class HtmlTextEditorView extends Composite {
 /**
  * Created once in the constructor and read by both setText and the preview listener.
  */
 private StyledText editor_ ;
 public HtmlTextEditorView(Composite parent) {
   super(parent, SWT.NONE);
   GridLayout gridLayout = new GridLayout() ;
   this.setLayout(gridLayout);
   // The default GridLayout has one column, so this fill-and-grab data lets the text area take all
   // spare space while the button keeps its natural size below it.
   GridData textGridData = new GridData() ;
   textGridData.grabExcessVerticalSpace = true ;
   textGridData.grabExcessHorizontalSpace = true ;
   textGridData.horizontalAlignment= GridData.FILL;
   textGridData.verticalAlignment  = GridData.FILL;
   editor_ = new ExoTextEditor(this, SWT.BORDER |SWT.H_SCROLL | SWT.V_SCROLL |SWT.MULTI);
   editor_.setText("") ;
   editor_.setEditable(true) ;
   editor_.setLayoutData(textGridData) ;
   Button previewButton = new Button(this, SWT.PUSH);
   previewButton.setText("Preview") ;
   previewButton.addSelectionListener(new PreviewSelectionListener());
 }
 public void setText(String text) {
   editor_.setText(text) ;
 }
 class PreviewSelectionListener extends SelectionAdapter {
   public void widgetSelected(SelectionEvent evt) {
     // The source is the Preview button, which serves only as the starting control for finding the
     // controller.
     Control control = (Control) evt.getSource();
     ViewController controller = ViewController.findController(control);
     // The browser gets its content before it is shown.
     controller.getResultView().getBrowserView().getBrowser().setText(editor_.getText());
     controller.getResultView().showBrowser();
   }
 }     
}
