/*
 * Holds one VM argument: a key, its type, and an ordered list of values capped at the type's
 * parameter count. Every value passes through prepareValue, so path-typed values are converted to
 * the platform's path form before they are stored or compared. Adding a value that is already
 * present moves it instead of duplicating it, and a value that would push the list over the cap is
 * dropped again.
 */
package org.welvelix.eclipse.core.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;

public class VMArgument implements Cloneable {
    private String mKey;

    private List mValues;

    private int mAllowedSize;

    private VMArgumentType mType;

    public VMArgument(String pKey, VMArgumentType pType) {
        mKey = pKey;
        mType = pType;
        mValues = new ArrayList();
        // The cap comes from the type: 0 keeps no values at all, 1 keeps one, and the multi
        // setting keeps up to 1000.
        mAllowedSize = pType.getParameterCount();
    }

    public void appendValue(String pValue) {
        if (pValue == null)
            return;

        String value = prepareValue(pValue);
        mValues.remove(value);
        mValues.add(value);
        // Example with a cap of 1 and values [a]: appending b gives [a, b], then b is removed
        // again, so the value stored first wins.
        if (mValues.size() > mAllowedSize)
            mValues.remove(value);
    }

    public void appendValues(String[] pValues) {
        if (pValues == null)
            return;

        int sizei = pValues.length;
        for (int i = 0; i < sizei; i++)
            appendValue(pValues[i]);
    }

    public void prependValue(String pValue) {
        if (pValue == null)
            return;

        String value = prepareValue(pValue);
        mValues.remove(value);
        mValues.add(0, value);
        // remove(Object) drops the first match, which is the value just inserted at index 0, so on
        // overflow the existing values stay.
        if (mValues.size() > mAllowedSize)
            mValues.remove(value);
    }

    public void prependValues(String[] pValues) {
        if (pValues == null)
            return;

        // Walking backwards keeps the array's order, so prepending [x, y] to [a] gives [x, y, a].
        for (int i = pValues.length - 1; i >= 0; i--)
            prependValue(pValues[i]);
    }

    private String prepareValue(String pValue) {
        String result = pValue;
        if (mType.getParameterType() == VMArgumentType.PARAMETER_TYPE_IS_PATH)
            result = (new Path(pValue)).toOSString();

        return result;
    }

    public Object clone() throws CloneNotSupportedException {
        VMArgument copy = (VMArgument) super.clone();

        // The value list is copied so the clone and the original change independently, while key
        // and type stay shared.
        List values = new ArrayList();
        values.addAll(mValues);

        copy.mValues = values;

        return copy;
    }

    public String getKey() {
        return mKey;
    }

    public VMArgumentType getType() {
        return mType;
    }

    public String[] getValues() {
        String[] result = new String[mValues.size()];
        return (String[]) mValues.toArray(result);
    }
}
