package org.welvelix.eclipse.ui.common;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This is a utility class implementing some common methods used from various user interface
 * components.
 * 
 * @version $Revision: 1.2 $
 */
public final class UICompositeUtil {

  /**
   * CVS information. Contains the following information: Revision, Author, Date Modified.
   */
  public static final String CLASS_VERSION = "$Id: UICompositeUtil.java,v 1.2 2004/09/20 01:42:57 devuser Exp $";

  /**
   * Creates a maximized Composite.
   * 
   * @param pParent Parent Composite.
   * @param pNumColumns Number of columns for the Group Layout.
   * @param pHorizontalSpan Horizontal span within the parent.
   * @return The created Composite.
   */
  public static Composite createFillBothComposite(Composite pParent, int pNumColumns,
      int pHorizontalSpan) {
    // Lays out its children in pNumColumns columns of equal width inside a 5 pixel margin, and
    // grabs spare space both ways so the composite fills whatever cell of the parent it spans.
    Composite composite = new Composite(pParent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    // Equal width makes every column as wide as the widest one, so a long label in one column
    // widens all the others.
    layout.makeColumnsEqualWidth = true;
    layout.numColumns = pNumColumns;

    // Both fill and both grab, so this composite takes every pixel of spare room its parent cell
    // offers, in width and in height.
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    data.horizontalSpan = pHorizontalSpan;
    composite.setLayout(layout);
    composite.setLayoutData(data);
    // The parent's font is copied explicitly, so that text in children sized from this
    // composite's font measures the same as the dialog's.
    composite.setFont(pParent.getFont());
    return composite;

  }

  /**
   * Group component with a title.
   * Use this one when grapping is wanted for the group; useful for placing several columns of components under the group.
   * 
   * @param pParent Parent Composite.
   * @param pTitle Title for the group.
   * @param pNumColumns Number of columns for the Group Layout.
   * @param pHorizontalSpan Horizontal span within the parent.
   * @return The created Group.
   */
  public static Group createGroup(Composite pParent, String pTitle, int pNumColumns,
      int pHorizontalSpan) {
    // Takes the same layout as createFillBothComposite, except that the columns keep their
    // natural widths instead of being equalized.
    Group group = new Group(pParent, SWT.NONE);
    group.setText(pTitle);

    GridLayout layout = new GridLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.numColumns = pNumColumns;

    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    data.horizontalSpan = pHorizontalSpan;
    group.setLayout(layout);
    group.setLayoutData(data);
    group.setFont(pParent.getFont());

    return group;
  }

  /**
   * Group component with a title that does not grab excess space.
   * Use this one when grapping is NOT wanted for the group; useful for placing a single column of components under the group.
   * 
   * @param pParent Parent Composite.
   * @param pTitle Title for the group.
   * @param pNumColumns Number of columns for the Group Layout.
   * @param pHorizontalSpan Horizontal span within the parent.
   * @return The created Group.
   */
  public static Group createGroupWithNoGrapping(Composite pParent, String pTitle,
      int pNumColumns, int pHorizontalSpan) {
    Group group = new Group(pParent, SWT.NONE);
    group.setText(pTitle);

    GridLayout layout = new GridLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.numColumns = pNumColumns;

    // Fills its cell but claims no spare space, so sibling controls that do grab get the extra
    // room.
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = false;
    data.grabExcessVerticalSpace = false;
    data.horizontalSpan = pHorizontalSpan;
    group.setLayout(layout);
    group.setLayoutData(data);
    group.setFont(pParent.getFont());

    return group;
  }

  /**
   * Create a SWT label component.
   * 
   * @param pComp Parent Composite.
   * @param pText Text for the label.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @return the created Label.
   */
  public static Label addLabel(Composite pComp, String pText, int pHorizontalSpan) {
    // An indent of 0 leaves the label flush with the left edge of its cell.
    return addLabel(pComp, pText, pHorizontalSpan, 0);
  }

  /**
   * Create a SWT label component.
   * 
   * @param pComp Parent Composite.
   * @param pText Text for the label.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @param pHorizontalIndent The distance in pixels that from the left border of the cell.
   * @return the created Label.
   */
  public static Label addLabel(Composite pComp, String pText, int pHorizontalSpan,
      int pHorizontalIndent) {
    Label label = new Label(pComp, SWT.NONE);
    label.setText(pText);

    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    gridData.horizontalSpan = pHorizontalSpan;
    gridData.horizontalIndent = pHorizontalIndent;
    label.setLayoutData(gridData);
    return label;
  }

  /**
   * Create a wrapping label.
   * 
   * @param pComp Parent Composite.
   * @param pText Text for the label.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @return the created Label, or null if the text is null.
   */
  public static Label addLabelWithWrapping(Composite pComp, String pText, int pHorizontalSpan) {
    return addLabelWithWrapping(pComp, pText, pHorizontalSpan, 0);
  }

  /**
   * Create a wrapping label.
   * 
   * @param pComp Parent Composite.
   * @param pText Text for the label.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @param pHorizontalIndent The distance in pixels that from the left border of the cell.
   * @return the created Label, or null if the text is null.
   */
  public static Label addLabelWithWrapping(Composite pComp, String pText, int pHorizontalSpan,
      int pHorizontalIndent) {
    // A null text yields a null result and no widget at all, so callers must check before using
    // the return value.
    Label label = null;

    if (pText != null) {
      label = new Label(pComp, SWT.WRAP);
      // The GC is only needed to read font metrics for the DLU conversion. It is disposed right
      // away, and the metrics object stays valid afterwards.
      GC gc = new GC(label);
      // The metrics must come from the parent's font, since that is the font the label is given
      // below, and they size the width hint.
      gc.setFont(pComp.getFont());
      FontMetrics fontMetrics = gc.getFontMetrics();
      gc.dispose();
      label.setText(pText);

      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      // DLUs scale with the font: pixels = (average char width * DLUs + 2) / 4. For example, a 6
      // px average width and 61 DLUs give (366 + 2) / 4 = 92 px. A fixed width hint is what makes
      // SWT.WRAP break lines instead of growing the label to fit the whole text.
      // A fixed width hint of 300 horizontal dialog units gives the SWT.WRAP label a width to
      // wrap at. Without it the label asks for its whole text on one line and stretches the
      // dialog.
      data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics,
          IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
      label.setFont(pComp.getFont());
      data.horizontalSpan = pHorizontalSpan;
      data.horizontalIndent = pHorizontalIndent;
      label.setLayoutData(data);
    }
    return label;
  }

  /**
   * Creates a read only text field.
   * 
   * @param pComp Parent Composite.
   * @param pTextDefaultValue Default value.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @return the text widget.
   */
  public static Text addReadOnlyText(Composite pComp, String pTextDefaultValue, int pHorizontalSpan) {
    Text result = new Text(pComp, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);

    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = pHorizontalSpan;
    result.setLayoutData(gridData);
    // The text is set after the layout data, so the initial value is present before the first
    // layout.
    result.setText(pTextDefaultValue);
    return result;
  }

  /**
   * Creates a Text field. This text field will use grab horizontal size available based on layout.
   * 
   * @param pComp Parent Composite.
   * @param pTextDefaultValue Default value.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @return the text widget.
   */
  public static Text addText(Composite pComp, String pTextDefaultValue, int pHorizontalSpan) {
    Text result = new Text(pComp, SWT.SINGLE | SWT.BORDER);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = pHorizontalSpan;
    result.setLayoutData(gridData);
    result.setText(pTextDefaultValue);
    return result;
  }

  /**
   * Sets the layout for the argument button. This layout will set the size hint properly.
   * 
   * @param pButton the widget to set layout for.
   * @return The layout created.
   */
  public static GridData setButtonLayoutData(Button pButton) {
    // The value 3 is passed straight to GridData as a style bitmask.
    GridData data = new GridData(3);
    int widthHint;
    // Button sizes are given in DLUs so they follow the button's own font.
    GC gc = new GC(pButton);
    gc.setFont(pButton.getFont());
    FontMetrics fontMetrics = gc.getFontMetrics();
    gc.dispose();
    widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics,
        IDialogConstants.BUTTON_WIDTH);
    // The larger of the standard DLU width and the natural width, so a long label is never clipped
    // and a short one still gets the standard width.
    data.widthHint = Math.max(widthHint, pButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    data.heightHint = Dialog.convertVerticalDLUsToPixels(fontMetrics,
        IDialogConstants.BUTTON_HEIGHT);
    pButton.setLayoutData(data);
    return data;
  }

  /**
   * Sets the width hint for the argument widget. Assumes that the argument Control's layout data is
   * type GridData.
   * 
   * @param pControl the widget to set width for.
   * @param pDefaultUnits Width unit to set the Control to.
   *          (width in horizontal dialog units)
   */
  public static void setWidthHint(Control pControl, int pDefaultUnits) {
    Object dataObject = pControl.getLayoutData();
    // Only a control whose layout data is already a GridData is changed. Null or any other
    // layout data leaves the control untouched.
    if (dataObject == null || !(dataObject instanceof GridData)) {
      return;
    }

    GridData data = (GridData) dataObject;
    GC gc = new GC(pControl);
    gc.setFont(pControl.getFont());
    FontMetrics fontMetrics = gc.getFontMetrics();
    gc.dispose();
    // The hint is in pixels derived from the font. For example, a 7 px average char width and 40
    // units give (280 + 2) / 4 = 70 px.
    data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, pDefaultUnits);
    // The same object is set back, so the layout is told the data changed.
    pControl.setLayoutData(data);
  }

  /**
   * Sets the height hint for the argument widget. Assumes that the argument Control's layout data
   * is type GridData.
   * 
   * @param pControl the widget to set height for.
   * @param pUnits Height unit to set the Control to.
   */
  public static void setHeightHint(Control pControl, int pUnits) {
    Object dataObject = pControl.getLayoutData();
    // Controls without GridData are left untouched.
    if (dataObject == null || !(dataObject instanceof GridData)) {
      return;
    }

    GridData data = (GridData) dataObject;
    GC gc = new GC(pControl);
    gc.setFont(pControl.getFont());
    FontMetrics fontMetrics = gc.getFontMetrics();
    gc.dispose();
    data.heightHint = Dialog.convertVerticalDLUsToPixels(fontMetrics, pUnits);
    pControl.setLayoutData(data);
  }

  /**
   * Create the radio button control.
   * 
   * @param pParent Parent Composite.
   * @param pLabel Label of the button.
   * @return Created Button.
   */
  public static Button createRadioButton(Composite pParent, String pLabel) {
    Button button = new Button(pParent, SWT.LEFT | SWT.RADIO);
    button.setText(pLabel);
    // Default GridData keeps the button at its natural size without filling the cell.
    GridData data = new GridData();
    button.setLayoutData(data);
    return button;
  }

  /**
   * Create the checkbox button control.
   * 
   * @param pParent Parent Composite.
   * @param pLabel Label of the button.
   * @return Created Button.
   */
  public static Button createCheckboxButton(Composite pParent, String pLabel) {
    Button button = new Button(pParent, SWT.LEFT | SWT.CHECK);
    button.setText(pLabel);
    // Unlike the radio button, the checkbox fills its row horizontally.
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    button.setLayoutData(data);
    return button;
  }

  /**
   * Based on the font and display size, this will return the maximum number of
   * rows we can fit in the client's screen.
   * 
   * @param pParent -
   *          parent composite
   * @return maximum number of possible rows for this page.
   */
  public static int availableRows(Composite pParent) {
    // Only the first FontData is read. Its height is in points, so the result is a rough ratio,
    // not an exact row count. For example, a 1024 px client area with a 10 pt font gives 102 rows.
    // A font height of 0 would throw an ArithmeticException.
    // Get the font height
    int fontHeight = pParent.getFont().getFontData()[0].getHeight();
    // Get the client area
    int displayHeight = pParent.getDisplay().getClientArea().height;
    // Calculate the number of rows
    return displayHeight / fontHeight;
  }

  /**
   * Tests if a large number of rows are available for display.
   * 
   * @param pParent Parent Composite.
   * @return If more than 50 rows are available. A rough estimate.
   */
  public static boolean inRegularFontMode(Composite pParent) {
    // The 50-row threshold is a rough cut: with a 1024 px area, fonts of 20 pt or larger give 51
    // rows or fewer, so 21 pt gives 48 and fails.
    // For example, 768 pixels with a 16 point font gives 48 rows, which counts as not regular.
    return (availableRows(pParent) > 50);
  }

  /**
   * Enables all the widgets child of passed in Composite.
   * 
   * @param pParent the parent Composite.
   */
  public static void enableAllWidgets(Composite pParent) {
    setEnableForAllWidgets(pParent, true);
  }

  /**
   * Disables all the widgets child of passed in Composite.
   * 
   * @param pParent the parent Composite.
   */
  public static void disableAllWidgets(Composite pParent) {
    setEnableForAllWidgets(pParent, false);
  }

  /**
   * Sets enable state of the Composite and controls contained in it.
   * 
   * @param pParent Parent Composite.
   * @param pState State.
   */
  private static void setEnableForAllWidgets(Composite pParent, boolean pState) {
    // A null parent is ignored rather than throwing, so these helpers can be called before the
    // widgets exist.
    if (pParent == null) {
      return;
    }

    // The parent itself is switched as well, so nested composites are enabled or disabled along
    // with their leaves.
    pParent.setEnabled(pState);
    Control[] widgets = pParent.getChildren();

    if (widgets != null) {
      int sizei = widgets.length;

      for (int i = 0; i < sizei; i++) {
        // Composites are recursed into, and the recursive call sets their own state. Every level
        // of the tree is therefore covered exactly once.
        if (widgets[i] instanceof Composite) {
          setEnableForAllWidgets((Composite) widgets[i], pState);
        } else {
          widgets[i].setEnabled(pState);
        }
      }
    }
  }

  /**
   * Creates the main container to be used in the Composites. May be used for forms. Provides a
   * standard way to create the main container.
   * 
   * @param pParent Parent Composite.
   * @param pSpan Number of columns the line will span when using a grid layout. The value is 1 if
   *          not specified. Ignored with a flow layout.
   * @param pMarginWidth Margin around the form.
   * @param pMarginHeight Margin around the form.
   * @param pToolkit Form toolkit.
   * @return The container.
   */
  public static Composite createContainer(Composite pParent, int pSpan, int pMarginWidth,
      int pMarginHeight, FormToolkit pToolkit) {
    // The toolkit creates the composite so it gets the form's colours. No layout data is set here,
    // so the caller decides how it sits in its parent.
    Composite container = pToolkit.createComposite(pParent);
    GridLayout layout = new GridLayout();
    layout.marginWidth = pMarginWidth;
    layout.marginHeight = pMarginHeight;
    layout.numColumns = pSpan;
    container.setLayout(layout);
    return container;
  }

  /**
   * Set Composite height and width.
   * 
   * @param pControl Control to set the size for.
   * @param pWidth Width in pixels.
   * @param pHeight Height in pixels.
   */
  public static void setWidthHeight(Control pControl, int pWidth, int pHeight) {
    Object layoutData = pControl.getLayoutData();

    // Only an existing GridData is changed, and it is changed in place without calling
    // setLayoutData again. The new size shows only after the parent lays out again.
    if (layoutData instanceof GridData) {
      GridData layoutd = ((GridData) layoutData);
      layoutd.heightHint = pHeight;
      layoutd.widthHint = pWidth;
    }
  }

  /**
   * Returns "" instead of null and returns back the String if it is not null.
   * 
   * @param pValue Value to test.
   * @return Original or a "".
   */
  public static String emptyIfNull(String pValue) {
    // Useful for Text.setText, which does not accept null.
    return pValue == null ? "" : pValue;
  }

  /**
   * Adds all the items from source to target if neither of them are null. Any one of the items can
   * be null, no change is made in that case.
   * 
   * @param target To put all the values to.
   * @param source From which to the values are extracted
   */
  public static void addAllIfNotNull(Collection target, Collection source) {
    // If either side is null, the call does nothing silently.
    if (target != null && source != null) {
      target.addAll(source);
    }
  }

  /**
   * Creates a grid element.
   * 
   * @param pToolkit the toolkit.
   * @param pParent Parent Composite.
   * @param pSpan Number of columns the line will span when using a grid layout. The value is 1 if
   *          not specified. Ignored with a flow layout.
   */
  public static void createFormGridSpacer(FormToolkit pToolkit, Composite pParent, int pSpan) {
    // An empty toolkit label spanning pSpan columns keeps later controls starting on a fresh row.
    Label spacer = pToolkit.createLabel(pParent, "");
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = pSpan;
    spacer.setLayoutData(gd);
  }

  /**
   * This will replace the weird symbols that appears in the String, with their corresponding
   * escaped form. This escaped form will make it visible as manual text in the XML and thus is
   * useful.
   * 
   * @param pString String to escape char in.
   * @return Cleaned up string.
   */
  public static String escapeForXML(String pString) {
    // Null becomes an empty string, never null.
    if (pString == null) {
      return "";
    }

    // Entity-like sequences are turned into a single space before the angle brackets are escaped.
    // The order matters: doing it afterwards would also wipe out the &lt; and &gt; produced below.
    // For example, "a &amp; <b>" becomes "a   &lt;b&gt;". A lone & with no trailing letters and
    // semicolon passes through unchanged.
    String string = pString.replaceAll("&[a-zA-Z]*;", " "); // no & resolution
    string = string.replaceAll("<", "&lt;");

    return string.replaceAll(">", "&gt;");
  }

  /**
   * This will replace the weird symbols that appears in the String, with their corresponding
   * escaped form.
   * 
   * @param pString String to escape char in.
   * @return Cleaned up string.
   */
  public static String escapeBackslash(String pString) {
    if (pString == null) {
      return "";
    }

    String string = pString;
    // In the replacement string a doubled backslash stands for one literal backslash, so a tab
    // becomes the two characters \t.
    string = string.replaceAll("\t", "\\\\t");
    string = string.replaceAll("\r", "\\\\r");
    string = string.replaceAll("\f", "\\\\f");
    // The pattern here is the Java backspace character, not the regex word boundary \b, because
    // the string literal has a single backslash.
    string = string.replaceAll("\b", "\\\\b");
    string = string.replaceAll("\n", "\\\\n");
    return string;
  }

  /**
   * This is a helper method for the view to determine if the user has selected one object of the
   * required type.
   * 
   * @param pSelection Selection.
   * @return Selection object if it is one item and is of the right type.
   */
  public static Object getSelection(ISelection pSelection) {
    // No class filter: any single selected element is returned.
    return getSelection(pSelection, (Class[]) null);
  }

  /**
   * This is a helper method for the view to determine if the user has selected one object of the
   * required type.
   * 
   * @param pSelection Selection.
   * @param pClass Class of the Object selected.
   * @return Selection object if it is one item and is of the right type.
   */
  public static Object getSelection(ISelection pSelection, Class pClass) {
    return getSelection(pSelection, new Class[] {pClass});
  }

  /**
   * This is a helper method for the view to determine if the user has selected one object of the
   * required type.
   * 
   * @param pSelection Selection.
   * @param pClasses Classes of the Object selected.
   * @return Selection object if it is one item and is of the right type.
   */
  public static Object getSelection(ISelection pSelection, Class[] pClasses) {
    Object result = null;
    // Null, empty, multi-element and non-structured selections all give null.
    if (pSelection == null || pSelection.isEmpty()) {
      return result;
    }

    if (pSelection instanceof IStructuredSelection) {
      IStructuredSelection ss = (IStructuredSelection) pSelection;

      if (ss.size() == 1) {
        Object selection = ss.getFirstElement();

        // A null or empty class array means no type check at all.
        if (pClasses == null || pClasses.length <= 0) {
          result = selection;
        } else {
          // Types are matched by exact class name, ignoring case, so an instance of a subclass of
          // a listed class does not match.
          String foundType = selection.getClass().getName();

          for (int i = 0, sizei = pClasses.length; i < sizei; i++) {
            String desiredType = pClasses[i].getName();

            if (desiredType.equalsIgnoreCase(foundType)) {
              result = selection;
              break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Creates an Expandable Composite with read only text inside it. The text formatting is done by
   * tags similar to HTML.
   * 
   * @param pParent Parent Composite.
   * @param pToolkit the toolkit to use.
   * @param pTextWithTags text with formatting.
   * @return the composite.
   */
  public static ExpandableComposite createFormattedTextExpandable(Composite pParent,
      FormToolkit pToolkit, String pTextWithTags) {
    // Starts expanded with a twistie so the user can collapse the text.
    ExpandableComposite expandable = pToolkit.createExpandableComposite(pParent,
        ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
    expandable.clientVerticalSpacing = 10;
    expandable.marginHeight = 0;
    expandable.marginWidth = 5;

    TableWrapLayout layout = new TableWrapLayout();
    expandable.setLayout(layout);

    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    expandable.setLayoutData(td);

    FormText rtext = pToolkit.createFormText(expandable, false);
    // The text is parsed for tags, and URLs are not turned into links.
    rtext.setText(pTextWithTags, true, false);

    pToolkit.paintBordersFor(rtext);
    // The FormText becomes the client that expands and collapses.
    expandable.setClient(rtext);

    return expandable;
  }

}
