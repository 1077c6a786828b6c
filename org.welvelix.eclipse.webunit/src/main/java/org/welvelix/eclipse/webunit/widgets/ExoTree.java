/*
 * Tree subclass usable outside SWT's package, with widget validation reduced to throwing when no
 * display is attached.
 */
package org.welvelix.eclipse.webunit.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class ExoTree extends Tree {
  
  public ExoTree(Composite parent, int style) {
    super(parent, style);
  }
  
  /**
   * Empty body disables SWT's subclass check.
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
