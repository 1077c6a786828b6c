package org.welvelix.eclipse.internal.ui.preference.helper;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * A boolean field editor whose check box sits in a titled group, below a description of what the
 * setting does.
 */
public class GroupBooleanFieldEditor extends BooleanFieldEditor {

    /** Width the description wraps at. */
    private static final int DESCRIPTION_WIDTH = 400;

    private String mGroupTitle;

    private String mGroupDescription;

    /** The group holding the description and the check box. */
    private Group mGroup;

    /**
     * Creates the field editor.
     *
     * @param pName the name of the preference this field editor works on
     * @param pLabelText the label text of the check box
     * @param pGroupTitle the title of the group
     * @param pGroupDescription the text shown in the group above the check box
     * @param pParent the parent of the field editor's control
     */
    public GroupBooleanFieldEditor(String pName, String pLabelText, String pGroupTitle, String pGroupDescription,
            Composite pParent) {
        super();
        // The group texts must be known before the controls are created, so the controls are made
        // here rather than by the superclass constructor.
        mGroupTitle = pGroupTitle;
        mGroupDescription = pGroupDescription;
        // init sets the preference name and the label text, which createControl needs when it
        // builds the check box.
        init(pName, pLabelText);
        createControl(pParent);
    }

    /**
     * The group spans the columns; the check box has the group to itself.
     */
    protected void adjustForNumColumns(int pNumColumns) {
        ((GridData) mGroup.getLayoutData()).horizontalSpan = pNumColumns;
    }

    /**
     * Creates the group and its description, then the check box inside the group.
     */
    protected void doFillIntoGrid(Composite pParent, int pNumColumns) {
        mGroup = new Group(pParent, SWT.NONE);
        mGroup.setText(mGroupTitle);
        mGroup.setLayout(new GridLayout(1, false));
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        groupData.horizontalSpan = pNumColumns;
        mGroup.setLayoutData(groupData);

        Label description = new Label(mGroup, SWT.WRAP);
        description.setText(mGroupDescription);
        GridData descriptionData = new GridData(GridData.FILL_HORIZONTAL);
        // The hint caps the description's preferred width, so long text wraps at 400 pixels rather
        // than widening the page.
        descriptionData.widthHint = DESCRIPTION_WIDTH;
        description.setLayoutData(descriptionData);

        // The check box fills the group's single column, whatever pNumColumns the parent uses.
        super.doFillIntoGrid(mGroup, 1);
    }
}
