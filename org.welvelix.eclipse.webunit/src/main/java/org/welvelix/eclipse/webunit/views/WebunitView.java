/*
 * Eclipse view part that hosts a ViewController built with no path or project, passes focus to it
 * and disposes it together with the part.
 */
package org.welvelix.eclipse.webunit.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class WebunitView extends ViewPart {

  private ViewController controller_;

  public void createPartControl(Composite parent) {
    controller_ = new ViewController(null, null, parent);
  }

  public void setFocus() {
    controller_.setFocus();
  }

  public ViewController getViewController() {
    return controller_;
  }
  
  public void dispose() {
    controller_.dispose();
    super.dispose();
  }
}
