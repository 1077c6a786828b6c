package org.welvelix.eclipse.ui.common;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;

/**
 * @version $Revision: 1.1 $
 */
public class WebXMLModifyDialog extends MessageDialog implements SelectionListener
{
   /**
    * Class version.
    */
   public static final String CLASS_VERSION = "$Id: WebXMLModifyDialog.java,v 1.1 2004/04/19 03:37:39 devuser Exp $";

   /**
    * Target resource related to this deployment.
    */
   private IResource mResource;

   /**
    * Checkbox to prompt user to whether to always prompt the users each time the web.xml is modified.
    */
   private Button mOverwritePrompt;

   /**
    * Used to set value for the mOverwritePrompt.
    */
   private boolean mCurrentSelection = true;  

   /**
    * Helper constant used by callers to determine which button was pressed.
    */
   public static final int YES_BUTTON_INDEX = 0;

   /**
    * Helper constant used by callers to determine which button was pressed.
    */
   public static final int NO_BUTTON_INDEX = 1;

   /**
    * Create a new WebXMLModifyDialog.
    * 
    * @param pParentShell -
    *          parent shell.
    * @param pDialogTitle -
    *          title for the prompt.
    * @param pDialogTitleImage -
    *          image.
    * @param pDialogMessage -
    *          dialog message.
    * @param pDialogImageType -
    *          dialog image type.
    * @param pDefaultIndex -
    *          index to the button.
    */
   public WebXMLModifyDialog(Shell pParentShell, String pDialogTitle, Image pDialogTitleImage, String pDialogMessage, int pDialogImageType, int pDefaultIndex, IResource pResource)
   {
      // Button labels are given in the order Yes, No, so that the button indexes match
      // YES_BUTTON_INDEX (0) and NO_BUTTON_INDEX (1).
      super(pParentShell, pDialogTitle, pDialogTitleImage, pDialogMessage, pDialogImageType, new String[]
      {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, pDefaultIndex);

      mResource = pResource;
   }

   /**
    * 
    * @see org.eclipse.jface.window.Window#open()
    */
   public int open()
   {
      // When the project's prompt property is false, the dialog is never shown and 0, the Yes
      // index, is returned. The property stays false and nothing is saved.
      boolean prompt = getOverwriteWebXMLPrompt(mResource.getProject());
      if (!prompt)
         return 0; // Always yes.

      // The checkbox state in mCurrentSelection is saved after the dialog closes, whichever button
      // was pressed, including when the dialog is closed without a choice.
      int select = super.open();

      saveOverwriteWebXMLPrompt(mResource.getProject());

      return select;
   }

   /**
    * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      Button button = (Button) e.widget;
      mCurrentSelection = button.getSelection();

      // Update the buttons' enablement.
      updateButtonsEnablement(mCurrentSelection);
   }

   /**
    * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetDefaultSelected(SelectionEvent e)
   {
   }

   /**
    * Update the buttons' enablement based on the overwrite prompt selection.
    * 
    * @param pOverwritePromptSelection
    */
   protected void updateButtonsEnablement(boolean pOverwritePromptSelection)
   {
      if (!pOverwritePromptSelection)
      {
         // While "always prompt" is unchecked, only Yes stays enabled, so turning off the prompt
         // can only be confirmed together with the modification.
         getButton(YES_BUTTON_INDEX).setEnabled(true);
         getButton(NO_BUTTON_INDEX).setEnabled(false);

         getButton(YES_BUTTON_INDEX).setFocus();   
      }
      else
      {
         getButton(YES_BUTTON_INDEX).setEnabled(true);
         getButton(NO_BUTTON_INDEX).setEnabled(true);

         getButton(YES_BUTTON_INDEX).setFocus();   
      }
   }

   /**
    * Add the deployment overwrite preference options.
    * 
    * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
    */
   protected Control createButtonBar(Composite pParent)
   {
      // The wrapper spans 2 columns and stacks the standard button bar above the option group in a
      // single column. Because the returned wrapper is used as the button bar, the whole block is
      // laid out as one cell.
      Composite main = UICompositeUtil.createFillBothComposite(pParent, 1, 2);

      Composite parent = (Composite)super.createButtonBar(main);

      // The group is created after the buttons because updateButtonsEnablement calls getButton,
      // which needs the buttons to already exist.
      createOverwritePromptGroup(main, 1);
      return main;
   }

   /**
    * Create the important overwrite prompt group.
    * 
    * @param pParent
    * @param pHorizontalSpan
    */
   private void createOverwritePromptGroup(Composite pParent, int pHorizontalSpan)
   {
      pParent.getFont();
      Composite group = createGroup(pParent, "Overwrite Option", 1, pHorizontalSpan);

      mOverwritePrompt = createCheckboxButton(group, "A&lways prompt me before modifying the web.xml file.");
      // The checkbox starts from the project's stored value. On first use this value also writes
      // the default "true" to the project.
      boolean selection = getOverwriteWebXMLPrompt(mResource.getProject());
      mOverwritePrompt.setSelection(selection);
      mCurrentSelection = selection;
      updateButtonsEnablement(mCurrentSelection); 
 
      String overwriteDesc = "If you uncheck the box, then web.xml file will be modified without prompting you first. If you " 
                             + "wish to be prompted again, you can find an option in the property page of this project. NOTE: The " 
                             + "selection you make for this checkbox only takes effect for the selected project. Each project " 
                             + "has its own web.xml overwrite option.";

      addLabel(group, overwriteDesc, 1);
      // An empty string still creates a wrapped label, which serves as a blank spacer line. Only
      // null skips the label.
      addLabel(group, "", 1);
      
      String warningDesc = "WARNING: The existing format of web.xml will NOT be preserved. However, all the comments in the web.xml will not be affected.";
      addLabel(group, warningDesc, 1);      
   }

   /**
    * Helper method to create a checkbox button.
    * 
    * @param pParent
    * @param pLabel
    * @return
    */
   private Button createCheckboxButton(Composite pParent, String pLabel)
   {
      Button button = new Button(pParent, SWT.CHECK | SWT.LEFT);
      button.setText(pLabel);
      GridData data = new GridData();

      button.setLayoutData(data);
      // The dialog listens to its own checkbox, so every toggle updates mCurrentSelection and the
      // Yes/No enablement at once.
      button.addSelectionListener(this);
      return button;
   }

   /**
    * Create group.
    * 
    * @param pParent
    * @param pTitle
    * @param pNumColumns
    * @param pHorizontalSpan
    * @return
    */
   private Group createGroup(Composite pParent, String pTitle, int pNumColumns, int pHorizontalSpan)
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
      data.grabExcessHorizontalSpace = true;
      data.grabExcessVerticalSpace = true;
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
   private Label addLabel(Composite pComp, String pText, int pHorizontalSpan)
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
   private Label addLabel(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent)
   {
      Label label = null;	   
      if(pText != null)
      {
	      label = new Label(pComp, SWT.WRAP);
	      GC gc = new GC(label);
	      gc.setFont(pComp.getFont());
	      FontMetrics fontMetrics = gc.getFontMetrics();
	      gc.dispose();
	      label.setText(pText);
	      
	      GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
	      // Each description label wraps at 300 horizontal dialog units of the composite's font,
	      // which keeps the long text from widening the dialog.
	      data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 300);
	      label.setFont(pComp.getFont());
	      data.horizontalSpan = pHorizontalSpan;
	      data.horizontalIndent = pHorizontalIndent;
	      label.setLayoutData(data);
      }
      return label;
   }   

   /**
    * Save the overwrite preference for the specific project.
    * 
    * @param pProject
    */
   private void saveOverwriteWebXMLPrompt(IProject pProject)
   {
      boolean overwriteSelection = mCurrentSelection; 
      try
      {
         // A CoreException while saving is swallowed, so the choice is lost silently and the next
         // open reads the old value.
         pProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String.valueOf(overwriteSelection));
      }
      catch (CoreException e)
      {
      }
   }

   /**
    * Get the overwrite preference for the specific project. The default
    * overwrite option is true if it not defined for the project. The behaviour
    * is that the users are prompted once before modifying the web.xml.
    * 
    * @param pProject
    * @return
    */
   private boolean getOverwriteWebXMLPrompt(IProject pProject)
   {
      boolean result = true;
      String resultString = null;
      try
      {
         resultString = pProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT);
         // A missing or empty property counts as "prompt" and is stored as "true", so later reads
         // find an explicit value.
         if ((resultString == null) || (resultString.length() < 1))
         {
            // Define the default overwrite prompt option.
            pProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String.valueOf(result));
         }
         else
         {
            // Boolean parsing is case-insensitive "true". Any other non-empty text reads as false,
            // which turns the prompt off. Any exception while reading leaves the result at true.
            result = (new Boolean(resultString)).booleanValue();
         }
      }
      catch (Exception e)
      {
      }
      return result;
   }
}
