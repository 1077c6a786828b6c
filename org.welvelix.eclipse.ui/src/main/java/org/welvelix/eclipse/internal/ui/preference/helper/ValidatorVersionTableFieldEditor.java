package org.welvelix.eclipse.internal.ui.preference.helper;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.welvelix.eclipse.core.xmlvalidator.IPortletDescriptorValidator;
import org.welvelix.eclipse.core.xmlvalidator.PortletDescriptorValidatorProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * Shows, for each portlet specification version, the portlet descriptor validator that
 * validates it: the validators contributed to the core plug-in's validators extension point, as
 * PortletDescriptorValidatorProvider chooses them.
 */
public class ValidatorVersionTableFieldEditor extends FieldEditor {

    /** The key of this field editor; the table only shows the contributions and stores nothing. */
    private static final String PREFERENCE_NAME = "portlet.validation.validators"; //$NON-NLS-1$

    /**
     * Shown by the label control above the table; the preference page reads it through
     * getLabelControl.
     */
    private static final String LABEL = "Portlet descriptor validators per portlet version:";

    /**
     * The header order must match the order of the cell texts set in doLoad, since each row is
     * filled by position.
     */
    private static final String[] COLUMNS = { "Portlet version", "eXo version", "Order", "Default" };

    private Label mLabel;

    private Table mTable;

    /**
     * Creates the table of validators.
     *
     * @param pParent the parent of the field editor's control
     */
    public ValidatorVersionTableFieldEditor(Composite pParent) {
        super(PREFERENCE_NAME, LABEL, pParent);
    }

    /**
     * Both controls span every column, so the label gets its own row and the table fills the row
     * below it. The casts rely on doFillIntoGrid having set GridData on both controls first.
     */
    protected void adjustForNumColumns(int pNumColumns) {
        ((GridData) mLabel.getLayoutData()).horizontalSpan = pNumColumns;
        ((GridData) mTable.getLayoutData()).horizontalSpan = pNumColumns;
    }

    protected void doFillIntoGrid(Composite pParent, int pNumColumns) {
        mLabel = getLabelControl(pParent);
        GridData labelData = new GridData();
        labelData.horizontalSpan = pNumColumns;
        mLabel.setLayoutData(labelData);

        // The table only displays the contributions, so a single full-row selection is enough.
        mTable = new Table(pParent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        mTable.setHeaderVisible(true);
        mTable.setLinesVisible(true);
        for (int i = 0; i < COLUMNS.length; i++) {
            TableColumn column = new TableColumn(mTable, SWT.LEFT);
            column.setText(COLUMNS[i]);
            // Every column starts 110 pixels wide, 440 pixels for the four columns.
            column.setWidth(110);
        }
        GridData tableData = new GridData(GridData.FILL_BOTH);
        tableData.horizontalSpan = pNumColumns;
        // The table asks for 100 pixels of height and then grows with the page through FILL_BOTH.
        tableData.heightHint = 100;
        mTable.setLayoutData(tableData);
    }

    /**
     * Fills the table with one row per portlet version, lower versions first.
     */
    protected void doLoad() {
        // The rows are cleared first, so loading again, as doLoadDefault does, does not duplicate
        // them.
        mTable.removeAll();
        // A new provider on every load, so the rows follow the contributions as they are at that
        // moment, in the order of the returned array.
        IPortletDescriptorValidator[] validators = new PortletDescriptorValidatorProvider().getValidators();
        for (int i = 0; i < validators.length; i++) {
            TableItem item = new TableItem(mTable, SWT.NONE);
            // A validator without a portlet or eXo version shows an empty cell, and the order is
            // shown as its decimal text.
            item.setText(new String[] { UICompositeUtil.emptyIfNull(validators[i].getSupportedSpecVersion()),
                    UICompositeUtil.emptyIfNull(validators[i].getSupportedExoVersion()), String.valueOf(validators[i].getOrder()),
                    validators[i].isDefault() ? "yes" : "no" });
        }
    }

    /**
     * The contributions have no default other than themselves.
     */
    protected void doLoadDefault() {
        // Loads the same rows as doLoad, since the table has nothing else to restore.
        doLoad();
    }

    /**
     * Nothing to store: the validators come from the extension point.
     */
    protected void doStore() {
    }

    /**
     * Asks the page for a single column. The label and the table then span however many columns
     * the page settles on.
     */
    public int getNumberOfControls() {
        return 1;
    }
}
