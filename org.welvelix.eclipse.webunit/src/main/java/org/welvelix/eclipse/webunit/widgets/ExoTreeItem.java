/*
 * TreeItem subclass, attachable to a tree or a parent item, that permits subclassing and validates
 * only that a display exists.
 */
package org.welvelix.eclipse.webunit.widgets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExoTreeItem extends TreeItem {
    
    public ExoTreeItem (Tree parent, int style) {
      super(parent, style);
    }
    
    /**
     * Creates a child nested under the given item.
     */
    public ExoTreeItem (TreeItem parentItem, int style) {
      super(parentItem, style);
    }
    
    protected void checkSubclass()
    {
      // empty.
    }
    
    protected void checkWidget()
    {
      Display display = getDisplay();
      if (display == null) throw new RuntimeException("display is null");
    }
}
