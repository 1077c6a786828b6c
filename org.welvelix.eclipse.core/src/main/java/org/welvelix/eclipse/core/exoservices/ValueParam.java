package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

/**
 * A single value parameter that may have a <code>&lt;value/&gt;</code> element under it. Example, 
 * <code>
 * <param type="String" name="n1">something</param>
 * </code>
 * 
 * @see org.welvelix.eclipse.core.exoservices.Parameter
 * @see org.welvelix.eclipse.core.portal.model.ValueHolder
 */
public class ValueParam extends Parameter {

	/**
	 * Source of truth for the parameter; the holder below is only a tree view of it and is rebuilt
	 * from this field.
	 */
	private String value ;

	private transient ValueHolder mValueHolder = null ;

	/**
	 * Returns a <code>String</code> value of this parameter
	 * 
	 * @return a <code>String</code> value of this parameter 
	 * 
	 */
	public String getValue() {
		return value ;
	}

	public void setValue(String value) {
		this.value = value ;
		createValueHolder() ;
	}

	/**
	 * Keeps the single holder in step with the value: a null value drops any existing holder,
	 * otherwise the same holder is reused and given the current value.
	 */
	private void createValueHolder() {
		if (value == null) {
			if (mValueHolder != null) {
				mValueHolder.setParent(null) ;
				mValueHolder = null ;
			}
			return ;
		}
		if (mValueHolder == null) {
			mValueHolder = new ValueHolder() ;
		}
		mValueHolder.setParent(this) ;
		mValueHolder.setValue(value) ;
	}

	/**
	 * Rebuilds the holder first, so the result has one element when the value is non-null and is
	 * empty when no holder was ever made.
	 */
	public Object[] getChildren() {
		createValueHolder() ;
		List result = new ArrayList() ;
		if (mValueHolder != null) {
			result.add(mValueHolder) ;
		}
		return result.toArray() ;
	}

	public boolean removeChild(Object pChild) {
		if (pChild == null) {
			return false ;
		}
		if (! (pChild instanceof ValueHolder)) {
			return false ;
		}
		if (mValueHolder == null) {
			return false ;
		}
		boolean removed = false ;
		// Only the exact holder instance counts; another holder with the same text is not removed.
		if (mValueHolder == pChild) {
			mValueHolder = null ;
			// Clearing the value together with the holder keeps getChildren from recreating it.
			value = null ;
			removed = true ;
		}
		if (removed) {
			if (pChild instanceof INode) {
				INode node = (INode) pChild ;
				node.setParent(null) ;
			}
		}
		return removed ;
	}

	public void addChild(Object pChild) {
		if (pChild == null) {
			return ;
		}
		// Adding replaces the single value rather than appending; a holder with a null value
		// clears both the value and the current holder.
		if (pChild instanceof ValueHolder) {
			ValueHolder newValueHolder = (ValueHolder) pChild ;
			String newValue = newValueHolder.getValue() ;
			if (newValue == null) {
				value = null ;
				if (mValueHolder != null) {
					mValueHolder.setParent(null) ;
					mValueHolder = null ;
				}
			} else {
				value = newValue ;
				createValueHolder() ;
			}
		}
	}

	public Object getCopy() {
		ValueParam copy = new ValueParam() ;
		populateCopy(copy) ;
		// The holder is not copied; the copy builds its own on first getChildren.
		copy.value = value ;
		return copy ;
	}

	public boolean isEquivalent(Object pObject) {
		boolean paramSame = super.isEquivalent(pObject) ;
		if ((paramSame == true) && (pObject instanceof ValueParam)) {
			return Utils.isEquivalentString(value, ((ValueParam) pObject).value);
		}
		return false ;
	}
}
