package org.welvelix.eclipse.ui.dialog;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;
import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

/**
 * A dialog to add a value to a parameter, or to change one of its values. The model is changed
 * only when OK is pressed; isDirty tells whether it was.
 */
public class EditValueHolderDialog extends InputDialog
{
    /** The parameter that holds, or will hold, the value */
    private Object mParent;

    /** The value to change; null to add a new value to the parent */
    private ValueHolder mValueHolder;

    /**
     * Set only in okPressed when a value is added or changed. Cancel and an unchanged OK leave it
     * false.
     */
    private boolean mDirty = false;

    /**
     * @param pShell the parent shell.
     * @param pTitle the title of the dialog.
     * @param pParent the parameter that holds the value.
     * @param pValueHolder the value to edit, or <code>null</code> to add one.
     */
    public EditValueHolderDialog(Shell pShell, String pTitle, Object pParent, ValueHolder pValueHolder)
    {
        // A missing holder or a null value starts the field empty. The null validator accepts any
        // input, including an empty one.
        super(pShell, pTitle, "Value :", pValueHolder == null || pValueHolder.getValue() == null ? "" : pValueHolder.getValue(), null);
        mParent = pParent;
        mValueHolder = pValueHolder;
    }

    /**
     * A new value is added through the parent's addChild. A changed value is also written into the
     * values list of a ValuesParam parent, at the position of its holder, because that list and not
     * the holder is what the parameter keeps.
     */
    protected void okPressed()
    {
        String value = getValue();
        if (mValueHolder == null)
        {
            // When adding to a parent that is not an INode, nothing is added and isDirty stays
            // false, yet the dialog still closes.
            if (mParent instanceof INode)
            {
                ValueHolder holder = new ValueHolder();
                holder.setValue(value);
                ((INode) mParent).addChild(holder);
                mDirty = true;
            }
        }
        else if (!value.equals(mValueHolder.getValue()))
        {
            if (mParent instanceof ValuesParam)
            {
                ValuesParam param = (ValuesParam) mParent;
                int index = Utils.getIndexOf(mValueHolder, param.getChildren());
                // A negative index skips the list write, but the holder itself is still updated
                // below.
                if (index > -1)
                {
                    param.getValues().set(index, value);
                }
            }
            mValueHolder.setValue(value);
            mDirty = true;
        }
        super.okPressed();
    }

    /**
     * @return true if OK changed the model
     */
    public boolean isDirty()
    {
        return mDirty;
    }
}
