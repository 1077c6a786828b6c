/*
 * StyledText subclass that wraps words by default and limits widget validation to a null-display
 * test.
 */
package org.welvelix.eclipse.webunit.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ExoTextEditor extends StyledText {

  public ExoTextEditor(Composite parent, int style) {
    super(parent, style);
    setWordWrap(true);
  }

  protected void checkSubclass() {
  }

  /**
   * Replaces SWT's usual thread and disposal checks with this one test.
   */
  protected void checkWidget()  {
    Display display = getDisplay();
    if (display == null) throw new RuntimeException("display is null");
  }
  
}
