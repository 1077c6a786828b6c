/*
 * Text widget subclass that permits subclassing and narrows widget validation to a null-display
 * test.
 */
package org.welvelix.eclipse.webunit.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ExoText extends Text {

  public ExoText(Composite parent, int style) {
    super(parent, style);
  }
  
  /**
   * Empty override lets SWT accept this subclass.
   */
  protected void checkSubclass() {
  };
  
  protected void checkWidget() {
    Display display = getDisplay();
    if (display == null) {
      throw new RuntimeException("display is null");
    }
  }
  
}
