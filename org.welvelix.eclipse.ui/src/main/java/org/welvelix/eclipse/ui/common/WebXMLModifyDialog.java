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
 * This is a dialog shown to the user if there is an attempt to modify web.xml for the project
 * through a UI operation. The user can select the "do not ask again" feature to make sure that the
 * prompting does not happen next time.
 * 
 * @version $Revision: 1.1 $
 */
public class WebXMLModifyDialog extends MessageDialog implements SelectionListener {

  /**
   * CVS information. Contains the following information: Revision, Author, Date Modified.
   */
  public static final String CLASS_VERSION = "$Id: WebXMLModifyDialog.java,v 1.1 2004/04/19 03:37:39 devuser Exp $";

  /**
   * Resource whose project this dialog persists the prompt property for.
   */
  private IResource mResource;

  /**
   * Check box for overwriting the web.xml.
   */
  private Button mOverwritePrompt;

  /**
   * User's selection for the checkbox.
   */
  private boolean mCurrentSelection = true;

  /**
   * yes button index.
   * Helper constant used by callers to determine which button was pressed.
   */
  public static final int YES_BUTTON_INDEX = 0;

  /**
   * no button index.
   * Helper constant used by callers to determine which button was pressed.
   */
  public static final int NO_BUTTON_INDEX = 1;

  /**
   * Initializes this dialog with the parent and resource to persist the property back in.
   * 
   * @param pParentShell the parent shell, or null to create a top-level shell
   * @param pDialogTitle the dialog title, or null if none
   * @param pDialogTitleImage the dialog title image, or null if none
   * @param pDialogMessage the dialog message
   * @param pDialogImageType one of:
   *        <ul>
   *        <li><code>MessageDialog.NONE</code> for a dialog with no image</li>
   *        <li><code>MessageDialog.ERROR</code> for a dialog with an error image</li>
   *        </ul>
   * @param pDefaultIndex the index of the button that will be selected by default
   * @param pResource Resource to saved the property back in.
   */
  public WebXMLModifyDialog(Shell pParentShell, String pDialogTitle, Image pDialogTitleImage,
      String pDialogMessage, int pDialogImageType, int pDefaultIndex, IResource pResource) {
    // The label order fixes the indices: Yes is 0 and No is 1, matching YES_BUTTON_INDEX and
    // NO_BUTTON_INDEX.
    super(pParentShell, pDialogTitle, pDialogTitleImage, pDialogMessage, pDialogImageType,
        new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, pDefaultIndex);
    mResource = pResource;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.MessageDialog#open()
   */
  @Override
  public int open() {
    // When the project's prompt property is false, the dialog is never shown and 0, the Yes
    // index, is returned. The property stays false and nothing is saved.
    boolean prompt = getOverwriteWebXMLPrompt(mResource.getProject());

    if (!prompt) {
      // Always yes.
      return YES_BUTTON_INDEX;
    }

    // Blocks until the dialog closes. mCurrentSelection now holds the last checkbox state.
    int select = super.open();

    // Save the preference again - it may have changed.
    // The checkbox state in mCurrentSelection is saved after the dialog closes, whichever button
    // was pressed, including when the dialog is closed without a choice.
    saveOverwriteWebXMLPrompt(mResource.getProject());

    return select;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetSelected(SelectionEvent e) {
    // The only registered source is the overwrite checkbox, so the cast holds.
    Button button = (Button) e.widget;
    mCurrentSelection = button.getSelection();
    // Update the buttons' enablement.
    updateButtonsEnablement(mCurrentSelection);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetDefaultSelected(SelectionEvent e) {
    // do nothing
  }

  /**
   * Updates the buttons enablement as per the user's selection.
   * 
   * @param pOverwritePromptSelection User's selection.
   */
  protected void updateButtonsEnablement(boolean pOverwritePromptSelection) {
    // With "always prompt" unchecked, only Yes can be chosen. Turning the prompt off therefore
    // also means agreeing to the change.
    if (!pOverwritePromptSelection) {
      // Yes stays enabled and focused in both branches, so the default path never lands on a
      // disabled button.
      getButton(YES_BUTTON_INDEX).setEnabled(true);
      getButton(NO_BUTTON_INDEX).setEnabled(false);
      getButton(YES_BUTTON_INDEX).setFocus();
    } else {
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
  @Override
  protected Control createButtonBar(Composite pParent) {
    // The wrapper spans 2 columns and stacks the standard button bar above the option group in a
    // single column. Because the returned wrapper is used as the button bar, the whole block is
    // laid out as one cell.
    Composite main = UICompositeUtil.createFillBothComposite(pParent, 1, 2);
    // The buttons must exist before the group is built, because createOverwritePromptGroup calls
    // updateButtonsEnablement, which uses getButton.
    Composite parent = (Composite) super.createButtonBar(main);
    createOverwritePromptGroup(main, 1);

    return main;
  }

  /**
   * Creates the Overwrite prompt group. Sets the UI entities to the last selection saved.
   * 
   * @param pParent Parent Composite.
   * @param pHorizontalSpan Number of columns the layout will span.
   */
  private void createOverwritePromptGroup(Composite pParent, int pHorizontalSpan) {
    // Overwrite prompt
    Composite group = this.createGroup(pParent, "Overwrite Option", 1, pHorizontalSpan);
    mOverwritePrompt = this.createCheckboxButton(group,
        "A&lways prompt me before modifying the web.xml file.");

    // Reads the stored value again, so the checkbox starts from the project's current setting. A
    // missing value is stored as true here.
    boolean selection = getOverwriteWebXMLPrompt(mResource.getProject());
    mOverwritePrompt.setSelection(selection);
    // Keeps the field in step with the checkbox, since no selection event fires for setSelection.
    mCurrentSelection = selection;
    updateButtonsEnablement(mCurrentSelection);

    String overwriteDesc = "If you uncheck the box, then web.xml file will be modified "
        + "without prompting you first. If you wish to be prompted again, you can find "
        + "an option in the property page of this project. NOTE: The "
        + "selection you make for this checkbox only takes effect for the selected project. "
        + "Each project has its own web.xml overwrite option.";
    addLabel(group, overwriteDesc, 1);

    // An empty string still creates a wrapped label, which serves as a blank spacer line. Only
    // null skips the label.
    addLabel(group, "", 1);
    String warningDesc = "WARNING: The existing format of web.xml will NOT be preserved. However, "
        + "all the comments in the web.xml will not be affected.";
    addLabel(group, warningDesc, 1);
  }

  /**
   * Create the checkbox button control.
   * 
   * @param pParent Parent Composite.
   * @param pLabel Label of the button.
   * @return Created Button.
   */
  private Button createCheckboxButton(Composite pParent, String pLabel) {
    Button button = new Button(pParent, SWT.LEFT | SWT.CHECK);
    button.setText(pLabel);
    GridData data = new GridData();
    button.setLayoutData(data);
    // The dialog listens to its own checkbox, so every toggle updates mCurrentSelection and the
    // Yes/No enablement at once.
    button.addSelectionListener(this);
    return button;
  }

  /**
   * Group component with a title.
   * 
   * @param pParent Parent Composite.
   * @param pTitle Title for the group.
   * @param pNumColumns Number of columns for the Group Layout.
   * @param pHorizontalSpan Horizontal span within the parent.
   * @return The created Group.
   */
  private Group createGroup(Composite pParent, String pTitle, int pNumColumns,
      int pHorizontalSpan) {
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
   * Create a SWT label component.
   * 
   * @param pComp Parent Composite.
   * @param pText Text for the label.
   * @param pHorizontalSpan Number of columns the line will span when using a grid layout. The value
   *          is 1 if not specified. Ignored with a flow layout.
   * @return the created Label, or null if the text is null.
   */
  private Label addLabel(Composite pComp, String pText, int pHorizontalSpan) {
    // Unlike the public helper, a null text here yields null, and the label wraps.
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
   * @return the created Label, or null if the text is null.
   */
  private Label addLabel(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent) {
    Label label = null;

    if (pText != null) {
      label = new Label(pComp, SWT.WRAP);
      GC gc = new GC(label);
      gc.setFont(pComp.getFont());
      FontMetrics fontMetrics = gc.getFontMetrics();
      gc.dispose();
      label.setText(pText);

      // Vertical begin alignment keeps wrapped text at the top of a taller cell.
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
          | GridData.VERTICAL_ALIGN_BEGINNING);
      // Each description label wraps at 300 horizontal dialog units of the composite's font,
      // which keeps the long text from widening the dialog.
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
   * Set the value of the preference in the project properties.
   * 
   * @param pProject the project to set the property for.
   */
  private void saveOverwriteWebXMLPrompt(IProject pProject) {
    // The value is the last state seen by the listener, or the one loaded when the group was
    // built.
    boolean overwriteSelection = mCurrentSelection;

    try {
      // Stored per project as "true" or "false". A failure to write is ignored, so the previous
      // value, if any, stays in effect.
      pProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String
          .valueOf(overwriteSelection));
    } catch (CoreException e) {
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
  private boolean getOverwriteWebXMLPrompt(IProject pProject) {
    // True is the default whenever the value is missing or cannot be read, so the user is
    // prompted.
    boolean result = true;
    String resultString = null;

    try {
      resultString = pProject
          .getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT);

      // A missing or empty value is initialised to "true" in the project, so the next read finds
      // it set.
      if (resultString == null || resultString.length() < 1) {
        // Define the default overwrite prompt option.
        pProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String
            .valueOf(result));
      } else {
        // Boolean parsing is case-insensitive "true". Any other non-empty text reads as false,
        // which turns the prompt off. Any exception while reading leaves the result at true.
        result = Boolean.valueOf(resultString).booleanValue();
      }
    } catch (Exception e) {
    }

    return result;
  }
}
