package org.welvelix.eclipse.ui.common;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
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
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;

/**
 * <code>IOverwriteQuery</code> implementation for plugin/exo project
 * deployment usage.
 */
public class DeploymentOverwriteQuery implements IOverwriteQuery {

    public static final String CLASS_VERSION = "$Id: DeploymentOverwriteQuery.java,v 1.1 2004/04/19 03:37:38 devuser Exp $";
    
    private IResource mResource;
    private Shell mShell;
    /**
     * Once "Yes to all" is chosen, this stays true for the life of this query object, and later
     * files are overwritten without asking.
     */
    private boolean mAllSelected = false;
    /**
     * Long file names are wrapped at path-segment boundaries near this many characters.
     */
    private final static int MAX_FILE_NAME_LENGTH = 70;

    /**
     * Constructor for DeploymentOverwriteQuery.
     */
    public DeploymentOverwriteQuery(IResource pResource, Shell pShell) {
        mResource = pResource;
        mShell = pShell;
    }
    
    /**
     * @see IOverwriteQuery#
     */   
    public String queryOverwrite(String pFile) {
        // The order must match the dialog's button indices: 0 YES, 1 NO, 2 ALL, 3 CANCEL. The
        // dialog's return value indexes this array directly.
        String[] returnCodes = { "YES", "NO", "ALL", "CANCEL" }; //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        // The property is read on every call. Unchecking "always prompt" in one dialog therefore
        // stops the prompts for all later files.
        boolean promptAgain = getOverwritePrompt(mResource);
        if (!promptAgain) {
        	// Never prompt user. Overwite all.
            return returnCodes[DeploymentOverwriteDialog.YES_ALL_BUTTON_INDEX];
        }
        if (mAllSelected)
            return returnCodes[DeploymentOverwriteDialog.YES_ALL_BUTTON_INDEX]; // Yes to all
        
        int returnVal = openDialog(pFile);
        if (returnVal == DeploymentOverwriteDialog.YES_ALL_BUTTON_INDEX) //yes to all
            mAllSelected = true;
        // A negative return code, such as from closing the dialog without a button, is mapped to
        // CANCEL.
        return returnVal < 0 ? "CANCEL" : returnCodes[returnVal];
    }
    
    private int openDialog(final String pFileName) {
        // A one-element array lets the anonymous Runnable hand its result back, starting at NO.
        final int[] result = { DeploymentOverwriteDialog.NO_BUTTON_INDEX };
        // syncExec lets deployment call this from a non-UI thread. That thread waits until the
        // user answers.
        mShell.getDisplay().syncExec(new Runnable() {
            public void run() {
                String title = "Overwrite";
                String msg = "Do you want to overwrite\n"
                    + multiLineFileName(pFileName) + "?";
                DeploymentOverwriteDialog dialog = new DeploymentOverwriteDialog(
                        mShell,
                        title,
                        null, // accept the default window icon
                        msg,
                        MessageDialog.QUESTION,
                        DeploymentOverwriteDialog.YES_BUTTON_INDEX,
                        mResource);
                result[0] = dialog.open();
            }
        });
        return result[0];
    }
    
    /**
     * Helper method that gets project preference telling us whether a user
     * should be prompted when overwriting project files that already exist
     * during deployment.
     *
     * @param pResource a <code>IResource</code>.
     * @return <code>true</code> to prompt, <code>false</code> otherwise.
     */
    private static boolean getOverwritePrompt(IResource pResource) {
        // The default is to prompt unless the property says otherwise.
        boolean result = true;
        String resultString = null;
        try {
            resultString = pResource
                    .getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT);
            if (resultString != null && resultString.length() >= 1) {
                // Boolean.valueOf is true only for "true", ignoring case. Any other non-empty
                // text, such as "yes", turns prompting off.
                result = Boolean.valueOf(resultString).booleanValue();
            } else {
                // Signal that the property has not been set for this resource.
                // Set the default value.
                pResource.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT,
                        String.valueOf(result));
            }
        } catch (Exception e) {
            // Do nothing. Just return the default value even though there is
            // a problem
        }
        return result;
    }
    
    /**
     * If the name of the file is too long, we may want to display it in
     * multiline to avoid making our dialog TOO wide.
     *
     * @param pFileName a <code>String</code>.
     * @return a <code>String</code>.
     */
    private static String multiLineFileName(String pFileName) {
        // Null, and names shorter than 70 characters, are returned unchanged.
        if (pFileName == null || pFileName.length() < MAX_FILE_NAME_LENGTH) {
            return pFileName;
        }
        // File name is long.  Break it between path segments so that
        // no line grows much beyond the maximum length.
        IPath path = new Path(pFileName);
        StringBuffer sb = new StringBuffer();
        String device = path.getDevice() != null ? path.getDevice() : "";
        sb.append(device);
        int currentLineLength = device.length();
        int segmentCount = path.segmentCount();
        for (int i = 0; i < segmentCount; i++) {
            // Every segment, the first included, is preceded by the platform File.separator,
            // whatever separator the input used.
            sb.append(File.separator);
            currentLineLength++;
            String currentSegment = path.segment(i);
            currentLineLength += currentSegment.length();
            if (currentLineLength > MAX_FILE_NAME_LENGTH) {
                sb.append("\n");
                // The separator stays at the end of the previous line, so the new line counts only
                // the segment. A single segment over 70 characters still makes a long line.
                currentLineLength = currentSegment.length();
            }
            sb.append(currentSegment);
        }
        return sb.toString();
    }

    /**
     * We subclass from MessageDialog in order to present a message at the top
     * of the dialog and an "always prompt" option below the buttons.
     */
    private class DeploymentOverwriteDialog extends MessageDialog implements
            SelectionListener {
        public static final String CLASS_VERSION = "$Id: DeploymentOverwriteQuery.java,v 1.1 2004/04/19 03:37:38 devuser Exp $";

        // The resource whose property holds the prompt option
        private IResource mResource;

        // The 'always prompt' button.
        private Button mOverwritePrompt;

        // The "always prompt" option.
        private boolean mCurrentSelection = true;

        // Overwrite button indices.
        // Only YES, NO, YES-TO-ALL and CANCEL are offered.
        private final static int YES_BUTTON_INDEX = 0;

        /**
         * These indices must match the label order passed to super in the constructor and the
         * returnCodes array in queryOverwrite.
         */
        private final static int NO_BUTTON_INDEX = 1;

        private final static int YES_ALL_BUTTON_INDEX = 2;

        private final static int CANCEL_BUTTON_INDEX = 3;

        /**
         * MessageDialog with a checkbox in the button area.
         * 
         * @param parentShell the parent shell.
         * @param dialogTitle the dialog title.
         * @param dialogTitleImage the dialog title image.
         * @param dialogMessage the message to be displayed at the top.
         * @param pDialogImageType one of the following values:
         * <ul>
         * <li><code>MessageDialog.NONE</code> for a dialog with no image</li>
         * <li><code>MessageDialog.ERROR</code> for a dialog with an error
         * image</li>
         * <li><code>MessageDialog.INFORMATION</code> for a dialog with an
         * information image</li>
         * <li><code>MessageDialog.QUESTION </code> for a dialog with a
         * question image</li>
         * <li><code>MessageDialog.WARNING</code> for a dialog with a warning
         * image</li>
         * </ul>
         * @param pDefaultIndex the index of the button that will be the default
         * return code.
         * @param pResource the <code>IResource</code> instance whose
         * property will hold the "always prompt" boolean value.
         */
        private DeploymentOverwriteDialog(Shell parentShell,
                String dialogTitle, Image dialogTitleImage,
                String dialogMessage, int pDialogImageType, int pDefaultIndex,
                IResource pResource) {
            // The label order fixes the return codes: Yes 0, No 1, Yes to all 2, Cancel 3.
            super(
                    parentShell,
                    dialogTitle,
                    dialogTitleImage,
                    dialogMessage,
                    pDialogImageType,
                    new String[] { IDialogConstants.YES_LABEL,
                        IDialogConstants.NO_LABEL,
                        IDialogConstants.YES_TO_ALL_LABEL,
                        IDialogConstants.CANCEL_LABEL }, pDefaultIndex);
            mResource = pResource;
        }

        /**
         * This method is overriden just to store off the current selection for
         * the "always prompt me" option.
         * @see Dialog#open()
         */
        @Override
        public int open() {
            // The checkbox state is saved after the dialog closes, whichever button was pressed or
            // however it was closed.
            int select = super.open();
            saveOverwritePrompt(mResource);
            return select;
        }

        /**
         * Notifies that the default button has been selected. This is the same
         * as a widget selection for buttons.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            // Do nothing for buttons
        }

        /**
         * Notifies that the button's selection has changed.
         * 
         * @see SelectionListener#
         * @param e a <code>SelectionEvent</code>.
         */
        public void widgetSelected(SelectionEvent e) {
            // Only the checkbox registers this listener, so the widget is always that Button.
            Button button = ((Button) e.widget);
            mCurrentSelection = button.getSelection();
            updateButtonsEnablement(mCurrentSelection);
        }

        /**
         * Update the enablement of selected buttons.
         * 
         * @param pOverwritePromptSelection the "Always prompt me" selection mCurrentSelection.
         */
        protected void updateButtonsEnablement(
                boolean pOverwritePromptSelection) {
            // With prompting off, only "Yes to all" can be chosen. This matches queryOverwrite,
            // which returns ALL once the property is false.
            if (!pOverwritePromptSelection) {
                // If 'always prompt me' option mCurrentSelection == false, then we don't
                // ask anymore, just overwrite. So set the 'Yes', 'No'
                // and 'Cancel' buttons to disabled, put the focus
                // on the 'Yes to all' button and enable it.
                getButton(YES_BUTTON_INDEX).setEnabled(false);
                getButton(NO_BUTTON_INDEX).setEnabled(false);
                getButton(YES_ALL_BUTTON_INDEX).setEnabled(true);
                getButton(YES_ALL_BUTTON_INDEX).setFocus();
                getButton(CANCEL_BUTTON_INDEX).setEnabled(false);

            } else {
                getButton(YES_BUTTON_INDEX).setEnabled(true);
                getButton(NO_BUTTON_INDEX).setEnabled(true);
                getButton(YES_ALL_BUTTON_INDEX).setEnabled(true);
                getButton(CANCEL_BUTTON_INDEX).setEnabled(true);
            }
        }

        /**
         * Factory method for this dialog's buttons.
         * 
         * @param pParent the parent composite.
         * @return a <code>Control</code>.
         */
        @Override
        protected Control createButtonBar(Composite pParent) {
            // The outer composite stacks the standard button bar above the overwrite option group.
            Composite main = UICompositeUtil.createFillBothComposite(pParent, 1, 2);
            // Call the super class to create the buttons.
            Composite parent = (Composite) super.createButtonBar(main);

            // This must follow super.createButtonBar, because updateButtonsEnablement calls
            // getButton and the buttons must already exist.
            createOverwritePromptGroup(main, 1);

            return main;
        }

        /**
         * Create a group widget holding the "always prompt" checkbox and
         * its descriptions.
         * 
         * @param pParent a <code>Composite</code>.
         * @param pHorizontalSpan an <code>int</code>.
         */
        private void createOverwritePromptGroup(Composite pParent,
                int pHorizontalSpan) {
            Font font = pParent.getFont();
            Composite group = createGroup(
                    pParent,
                    "Overwrite Option", 1, pHorizontalSpan);

            // Create the checkbox and add it to the group.
            mOverwritePrompt = createCheckboxButton(group,
                    "A&lways prompt me before overwriting any deployment file.");

            // Load the overwrite prompt selection.
            boolean selection = getOverwritePrompt(mResource);
            // The checkbox starts from the persisted property, which getOverwritePrompt defaults
            // to true.
            mOverwritePrompt.setSelection(selection);
            // The selection we started with was the defaulted selection.
            mCurrentSelection = selection;

            // The buttons already exist here, so the initial enablement can match the loaded
            // checkbox state.
            updateButtonsEnablement(mCurrentSelection);

            String overwriteDesc = "If you uncheck the box, then deployment files will always be overwritten"
                    + " and this dialog will never appear again when deploying this project."
                    + " If you wish to enable this dialog again,"
                    + " you can find an option in the property page of this project."
                    + " You can access the property page by selecting the 'Project -> Properties' menu option.";
            addLabel(group, overwriteDesc, 1);
            // An empty label acts as a vertical spacer between the two descriptions.
            addLabel(group, "", 1);
            String noteDesc = "NOTE: The selection you make for this checkbox only takes"
                    + " effect for the selected project. Each project has its own deployment overwrite option.";
            addLabel(group, noteDesc, 1);
        }

        /**
         * Creates a checkbox with the parent composite and text as parameters.
         * 
         * @param pParent a <code>Composite</code>.
         * @param pLabel the <code>String</code> displayed by the checkbox.
         * @return a <code>Button</code>.
         */
        private Button createCheckboxButton(Composite pParent, String pLabel) {
            Button button = new Button(pParent, SWT.CHECK | SWT.LEFT);
            button.setText(pLabel);
            GridData data = new GridData();
            button.setLayoutData(data);
            button.addSelectionListener(this);
            return button;
        }
        
        /**
         * Creates a group widget in the given parent.
         * 
         * @param pParent Widget to place the group box on.
         * @param pTitle the group title.
         * @param pNumColumns the number of columns the group should contain.
         * @param pHorizontalSpan the horizontal span.
         * @return the group that was created.
         */
        private Group createGroup(Composite pParent, String pTitle,
                int pNumColumns, int pHorizontalSpan) {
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
            Font font = pParent.getFont();
            group.setFont(font);
            return group;
        }

        /**
         * Adds a label to a given parent whose text doesn't change.
         * 
         * @param pComp The container for the label.
         * @param pText The value for the label.
         * @param pHorizontalSpan The horizontal span for the label.
         * 
         * @return The label that was created.
         */
        private Label addLabel(Composite pComp, String pText, int pHorizontalSpan) {
            return addLabel(pComp, pText, pHorizontalSpan, 0);
        }

        /**
         * Adds a label to a given parent with a specified horizontal indent.
         * 
         * @param pComp The container for the label.
         * @param pText The value for the label.
         * @param pHorizontalSpan The horizontal span for the label.
         * @param pHorizontalIndent the left indent for the label in pixels.
         * @return The label that was created.
         */
        private Label addLabel(Composite pComp, String pText,
                int pHorizontalSpan, int pHorizontalIndent) {
            Label label = null;

            // Null text creates no label, and the method returns null.
            if (pText != null) {
                label = new Label(pComp, SWT.WRAP);
                // Specific conversion factor for a dialog text string
                GC gc = new GC(label);
                gc.setFont(pComp.getFont());
                FontMetrics fontMetrics = gc.getFontMetrics();
                // The GC is needed only for the font metrics. It is a native resource, so it is
                // disposed right away.
                gc.dispose();

                label.setText(pText);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                        | GridData.VERTICAL_ALIGN_BEGINNING);
                // A width hint of 300 horizontal dialog units makes long text wrap instead of
                // widening the dialog.
                data.widthHint = Dialog.convertHorizontalDLUsToPixels(
                        fontMetrics, IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
                Font font = pComp.getFont();
                label.setFont(font);

                data.horizontalSpan = pHorizontalSpan;
                data.horizontalIndent = pHorizontalIndent;
                label.setLayoutData(data);
            }
            return label;
        }

        /**
         * Helper method that saves the current selection for the "always prompt
         * me" option.
         * 
         * @param pResource a <code>IResource</code>.
         */
        private void saveOverwritePrompt(IResource pResource) {
            boolean overwriteSelection = mCurrentSelection;
            try {
                // The value is stored as "true" or "false", which getOverwritePrompt reads back on
                // the next query.
                pResource.setPersistentProperty(
                        IExoProjectRuntimeProperties.OVERWRITE_PROMPT, String
                                .valueOf(overwriteSelection));
            } catch (CoreException ce) {
                // Do nothing here for now. Not much we can do because we
                // really can't show any exception here because we're in the
                // middle of some dialog button code.
            }
        }

    }

}
