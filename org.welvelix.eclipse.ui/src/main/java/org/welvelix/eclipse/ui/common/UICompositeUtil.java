package org.welvelix.eclipse.ui.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * @version $Revision: 1.2 $
 */
public final class UICompositeUtil
{
   /**
    * Class version.
    */
   public static final String CLASS_VERSION = "$Id: UICompositeUtil.java,v 1.2 2004/09/20 01:42:57 devuser Exp $";

   /**
    * Helper method to create general field composite.
    * 
    * @param pParent - parent control.
    * @param pNumColumns - number of columns.
    * @param pHorizontalSpan - horizontal span.
    * @return
    */
   public static Composite createFillBothComposite(Composite pParent, int pNumColumns, int pHorizontalSpan)
   {      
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
    * Create group.
    * Use this one when grapping is wanted for the group; useful for placing several columns of components under the group.
    * 
    * @param pParent - parent widget which this group will be placed.
    * @param pTitle - title of this group.
    * @param pNumColumns - number of columns to segment output.
    * @param pHorizontalSpan - horizontal span.
    * @return
    */
   public static Group createGroup(Composite pParent, String pTitle, int pNumColumns, int pHorizontalSpan)
   {      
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
    * Create group.
    * Use this one when grapping is NOT wanted for the group; useful for placing a single column of components under the group.
    * 
    * @param pParent - parent widget which this group will be placed.
    * @param pTitle - title of this group.
    * @param pNumColumns - number of columns to segment output.
    * @param pHorizontalSpan - horizontal span.
    * @return
    */
   public static Group createGroupWithNoGrapping(Composite pParent, String pTitle, int pNumColumns, int pHorizontalSpan)
   {      
      Group group = new Group(pParent, SWT.NONE);
      group.setText(pTitle);

      GridLayout layout = new GridLayout();
      layout.marginHeight = 5;
      layout.marginWidth = 5;
      layout.numColumns = pNumColumns;

      GridData data = new GridData();
      data.horizontalAlignment = GridData.FILL;
      data.verticalAlignment = GridData.FILL;
      // Unlike createGroup, the group does not grab spare space, so it stays at its preferred size
      // while still filling its own cell.
      data.grabExcessHorizontalSpace = false;
      data.grabExcessVerticalSpace = false;
      data.horizontalSpan = pHorizontalSpan;

      group.setLayout(layout);
      group.setLayoutData(data);
      group.setFont(pParent.getFont());
      
      return group;
   }

   /**
    * Helper method to create label.
    * 
    * @param pComp
    * @param pText
    * @param pHorizontalSpan
    * @return
    */
   public static Label addLabel(Composite pComp, String pText, int pHorizontalSpan)
   {
      return addLabel(pComp, pText, pHorizontalSpan, 0);
   }

   /**
    * Helper method to create label with horizontal indent.
    * 
    * @param pComp
    * @param pText
    * @param pHorizontalSpan
    * @param pHorizontalIndent
    * @return
    */
   public static Label addLabel(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent)
   {
      Label label = new Label(pComp, SWT.NONE);
      label.setText(pText);
      
      GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      gridData.horizontalSpan = pHorizontalSpan;
      gridData.horizontalIndent = pHorizontalIndent;
      label.setLayoutData(gridData);
      return label;
   }
   
   /**
    * Helper method to create label.
    * 
    * @param pComp
    * @param pText
    * @param pHorizontalSpan
    * @return
    */
   public static Label addLabelWithWrapping(Composite pComp, String pText, int pHorizontalSpan)
   {
      return addLabelWithWrapping(pComp, pText, pHorizontalSpan, 0);
   }

   /**
    * Helper method to create label with horizontal indent.
    * 
    * @param pComp
    * @param pText
    * @param pHorizontalSpan
    * @param pHorizontalIndent
    * @return
    */
   public static Label addLabelWithWrapping(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent)
   {
      // Returns null when pText is null and creates no widget, so callers must check the result
      // before using it.
      Label label = null;	   
      if(pText != null)
      {
	      label = new Label(pComp, SWT.WRAP);
	      // The GC is used only to read font metrics for the width hint, and is disposed right
	      // away because it holds a native resource.
	      GC gc = new GC(label);
	      gc.setFont(pComp.getFont());
	      FontMetrics fontMetrics = gc.getFontMetrics();
	      gc.dispose();
	      label.setText(pText);
	      
	      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	      // A fixed width hint of 300 horizontal dialog units gives the SWT.WRAP label a width to
	      // wrap at. Without it the label asks for its whole text on one line and stretches the
	      // dialog.
	      data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 300);
	      label.setFont(pComp.getFont());
	      data.horizontalSpan = pHorizontalSpan;
	      data.horizontalIndent = pHorizontalIndent;
	      label.setLayoutData(data);	    
      }
      return label;
   }   

   /**
    * Helper method to create a read-only text widget.
    * 
    * @param pComp
    * @param pTextDefaultValue
    * @param pHorizontalSpan
    * @return
    */
   public static Text addReadOnlyText(Composite pComp, String pTextDefaultValue, int pHorizontalSpan)
   {
      Text result = new Text(pComp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = pHorizontalSpan;
      result.setLayoutData(gridData);
      result.setText(pTextDefaultValue);
      return result;
   }
   
   /**
    * Helper method to create a regular text widget.
    * 
    * @param pComp
    * @param pTextDefaultValue
    * @param pHorizontalSpan
    * @return
    */
   public static Text addText(Composite pComp, String pTextDefaultValue, int pHorizontalSpan)
   {
      Text result = new Text(pComp, SWT.SINGLE | SWT.BORDER);

      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = pHorizontalSpan;
      result.setLayoutData(gridData);
      result.setText(pTextDefaultValue);
      return result;
   }
   

   /**
    * Set button layout with fixed button width and height.
    * 
    * @param pButton
    * @return
    */
   public static GridData setButtonLayoutData(Button pButton)
   {
      // The value 3 is passed straight to GridData as a style bitmask.
      GridData data = new GridData(3);
      GC gc = new GC(pButton);
      gc.setFont(pButton.getFont());
      FontMetrics fontMetrics = gc.getFontMetrics();

      gc.dispose();

      // The button is at least the standard dialog button width converted from the current font.
      // Math.max lets a longer caption widen it past that width, but never below it.
      int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
      data.widthHint = Math.max(widthHint, pButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
      data.heightHint = Dialog.convertVerticalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_HEIGHT);
      pButton.setLayoutData(data);

      return data;
   }

   /**
    * Manually set the width of a certain widget.
    * 
    * @param pControl - this widget's width will be set.
    * @param pDefaultUnits - width in horizontal dialog units.
    */
   public static void setWidthHint(Control pControl, int pDefaultUnits)
   {
      // Only a control whose layout data is already a GridData is changed. Null or any other
      // layout data leaves the control untouched.
      Object dataObject = pControl.getLayoutData();

      if (dataObject != null)
      {
         if (dataObject instanceof GridData)
         {
            GridData data = (GridData) dataObject;
            GC gc = new GC(pControl);
            gc.setFont(pControl.getFont());
            FontMetrics fontMetrics = gc.getFontMetrics();
            gc.dispose();

            data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, pDefaultUnits);
            pControl.setLayoutData(data);
         }
      }
   }


   /**
    * Helper method to create a radio button.
    * 
    * @param pParent
    * @param pLabel
    * @return
    */
   public static Button createRadioButton(Composite pParent, String pLabel)
   {
      Button button = new Button(pParent, SWT.RADIO | SWT.LEFT);
      button.setText(pLabel);
      GridData data = new GridData();

      button.setLayoutData(data);
      return button;
   }

   /**
    * Helper method to create a checkbox button.
    * 
    * @param pParent
    * @param pLabel
    * @return
    */
   public static Button createCheckboxButton(Composite pParent, String pLabel)
   {
      Button button = new Button(pParent, SWT.CHECK | SWT.LEFT);
      button.setText(pLabel);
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
   public static int availableRows(Composite pParent)
   {
      // Uses the height of the first FontData entry, which is in points, while the client area
      // height is in pixels. The quotient is therefore a rough count: a 1024 pixel tall screen
      // with a 10 point font gives 102. A font height of 0 would throw ArithmeticException.
      int fontHeight = pParent.getFont().getFontData()[0].getHeight(); // Get the font
      // height
      Rectangle clientArea = pParent.getDisplay().getClientArea(); // Get the client
      // area
      int height = clientArea.height;
      return (height / fontHeight); // Calculate the number of rows
   }


   /**
    * Returns true if we are in regular font mode.
    * 
    * @param pParent
    * @return
    */
   public static boolean inRegularFontMode(Composite pParent)
   {
      // More than 50 rows counts as regular font mode. For example, 768 pixels with a 16 point
      // font gives 48 rows, which counts as not regular.
      return (availableRows(pParent) > 50);
   }

   /**
    * Enable all the widgets.
    * 
    * @param pParent
    */
   public static void enableAllWidgets(Composite pParent)
   {
      setEnableForAllWidgets(pParent, true);
   }

   /**
    * Disable all the widgets.
    * 
    * @param pParent
    */
   public static void disableAllWidgets(Composite pParent)
   {
      setEnableForAllWidgets(pParent, false);
   }

   /**
    * Set enable/disable state for all widgets.
    * 
    * @param pParent
    * @param pState
    */
   private static void setEnableForAllWidgets(Composite pParent, boolean pState)
   {
      // A null parent is ignored rather than throwing, so these helpers can be called before the
      // widgets exist.
      if (pParent == null)
         return;
      pParent.setEnabled(pState);
      Control[] widgets = pParent.getChildren();
      if (widgets != null)
      {
         int sizei = widgets.length;
         for (int i = 0; i < sizei; i++)
         {
            // Composites are handled by recursion, which enables or disables the composite itself
            // and then its children, so the whole subtree ends in the same state.
            if (widgets[i] instanceof Composite)
            {
               setEnableForAllWidgets((Composite) widgets[i], pState);
            }
            else
            {
               widgets[i].setEnabled(pState);
            }
         }
      }
   }
}
