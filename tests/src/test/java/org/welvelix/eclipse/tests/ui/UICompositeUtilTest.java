package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * The helpers shared by the pages and dialogs: text escaping, null handling, single-element
 * selections and switching a whole widget tree on or off.
 */
public class UICompositeUtilTest {

  /**
   * Only a structured selection of exactly one element is returned, and when classes are given
   * only if its class is one of them by exact name (a subclass does not match).
   */
  @Test
  public void getSelectionReturnsTheSingleElementOfTheRightClass() {
    StructuredSelection single = new StructuredSelection("x");
    assertNull(UICompositeUtil.getSelection(null));
    assertNull(UICompositeUtil.getSelection(StructuredSelection.EMPTY));
    assertNull(UICompositeUtil.getSelection(new StructuredSelection(new Object[] {"x", "y"})));
    // A selection that is not structured; isEmpty answers false, so it is refused for its type,
    // not for being empty.
    ISelection text = () -> false;
    assertNull(UICompositeUtil.getSelection(text));
    assertSame("x", UICompositeUtil.getSelection(single));
    // An empty class array filters nothing.
    assertSame("x", UICompositeUtil.getSelection(single, new Class[0]));
    assertSame("x", UICompositeUtil.getSelection(single, String.class));
    assertSame("x", UICompositeUtil.getSelection(single, new Class[] {Integer.class, String.class}));
    // String is a subclass of Object, yet it is refused, because classes are compared by exact
    // name.
    assertNull(UICompositeUtil.getSelection(single, Object.class));
    assertNull(UICompositeUtil.getSelection(single, new Class[] {Integer.class}));
  }

  /**
   * Disabling and enabling reach the parent, nested composites and their leaves; a null parent is
   * ignored.
   */
  @Test
  public void enableStateReachesEveryLevelOfTheTree() {
    Shell shell = new Shell();
    try {
      Text text = new Text(shell, SWT.SINGLE);
      Composite nested = new Composite(shell, SWT.NONE);
      Button button = new Button(nested, SWT.CHECK);

      UICompositeUtil.disableAllWidgets(shell);
      // Passes only if every widget in the tree, the shell included, is disabled.
      assertFalse(shell.getEnabled() || text.getEnabled() || nested.getEnabled() || button.getEnabled());
      UICompositeUtil.enableAllWidgets(shell);
      assertTrue(shell.getEnabled() && text.getEnabled() && nested.getEnabled() && button.getEnabled());

      // A null parent must neither throw nor change anything.
      UICompositeUtil.disableAllWidgets(null);
      UICompositeUtil.enableAllWidgets(null);
    } finally {
      // Disposing the shell also disposes its children.
      shell.dispose();
    }
  }
}
