/*
 * Models a parameter holding an ordered list of string values, mirrored by a list of ValueHolder
 * child nodes that a tree can show and edit. setValues rebuilds the holders from the list, and
 * getChildren builds them lazily when none exist. addChild and removeChild change holders and
 * values together, so the holder at each position carries the string at the same position of
 * values. getCopy and isEquivalent work on the inherited parameter fields plus appearIn and the
 * values in order.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

/**
 * Represents a multi-value parameter that may have a number of <code>&lt;value/&gt;</code> elements under.
 * Example, 
 * <code>
 * <param type="String" name="n1">
 * 	<values>
 * 		<value>v1</value>
 * 		<value>v2</value>
 * 	</values>
 * </param>
 * </code>
 *  
 * @see org.welvelix.eclipse.core.exoservices.Parameter
 * @see org.welvelix.eclipse.core.portal.model.ValueHolder
 */
public class ValuesParam extends Parameter {

	/**
	 * Ordered values; every element must be a String, as the casts in createValueHolders and
	 * isEquivalentValues require.
	 */
	private List values ;
	private String appearIn ;

	/**
	 * Child nodes kept index-aligned with values; transient, so when it is null getChildren
	 * rebuilds it from values.
	 */
	private transient List mValueHolders = null ;

	public List getValues() {
		return values ;
	}
	/**
	 * Keeps the given list itself, detaches the old holders, then makes one new holder per
	 * element.
	 */
	public void setValues(List values) {
		this.values = values ;
		clearValueHolders() ;
		createValueHolders() ;
	}

	/**
	 * Returns how the multiple values appear in eXo portal UI
	 * 
	 * @return how the multiple values appear in eXo portal UI
	 */
	public String getAppearIn() {
		return this.appearIn;
	}

	public void setAppearIn(String appearIn) {
		this.appearIn = appearIn;
	}

	/**
	 * Each holder is unparented before the list is emptied, so detached nodes no longer point back
	 * at this parameter.
	 */
	private void clearValueHolders() {
		if (mValueHolders != null) {
			Iterator iterator = mValueHolders.iterator() ;
			while(iterator.hasNext()) {
				ValueHolder value = (ValueHolder) iterator.next() ;
				value.setParent(null) ;
			}
			mValueHolders.clear() ;
		}
	}

	/**
	 * Appends rather than replaces, so a caller wanting a fresh set calls clearValueHolders first,
	 * as setValues does; values ["v1","v2"] add two holders, each parented to this object.
	 */
	private void createValueHolders() {
		if (mValueHolders == null) {
			mValueHolders = new ArrayList() ;
		}
		if (values != null) {
			Iterator iterator = this.values.iterator() ;
			while(iterator.hasNext()) {
				ValueHolder value = new ValueHolder() ;
				value.setValue((String) iterator.next()) ;
				value.setParent(this) ;
				mValueHolders.add(value) ;
			}
		}
	}

	/**
	 * Returns a new array on each call, so changing it leaves the holder list alone.
	 */
	public Object[] getChildren() {
		if (mValueHolders == null) {
			createValueHolders() ;
		}
		List result = new ArrayList() ;
		if (mValueHolders != null) {
			result.addAll(mValueHolders) ;
		}
		return result.toArray() ;
	}

	/**
	 * Removes only when the holder is in the holder list and the string at the same index in
	 * values equals its value; with holders [h1,h2] over ["v1","v2"], removing h2 takes index 1
	 * out of both lists. A holder whose value is null is never removed.
	 */
	public boolean removeChild(Object pChild) {
		if (pChild == null) {
			return false ;
		}
		if (! (pChild instanceof ValueHolder)) {
			return false ;
		}
		if (mValueHolders == null) {
			return false ;
		}
		if (values == null) {
			return false ;
		}
		boolean removed = false ;

		ValueHolder child = (ValueHolder) pChild ;
		String childValue = child.getValue() ;
		if (childValue == null) {
			return false ;
		}
		// The position of the holder is used so that the value removed from
		// 'values' is the one that belongs to the ValueHolder 'child'.
		int index = mValueHolders.indexOf(child) ;
		if (index < 0) {
			return false ;
		}
		if (values == null) {
			return false ;
		}

		String valueAtIndex = (String) values.get(index) ;
		if (childValue.equals(valueAtIndex)) {
			mValueHolders.remove(child) ;
			values.remove(index) ;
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

	/**
	 * The parent is set before the type check, so any INode gets this parent; only a ValueHolder
	 * with a non-null value is appended to both lists.
	 */
	public void addChild(Object pChild) {
		if (pChild == null) {
			return ;
		}
		if (pChild instanceof INode) {
			INode node = (INode) pChild ;
			node.setParent(this) ;
		}
		if (pChild instanceof ValueHolder) {
			ValueHolder newValueHolder = (ValueHolder) pChild ;
			if (mValueHolders == null) {
				createValueHolders() ;
			}
			String newValue = newValueHolder.getValue() ;
			if (newValue != null) {
				mValueHolders.add(newValueHolder) ;
				if (values == null) {
					values = new ArrayList() ;
				}
				values.add(newValue) ;
			}
		}
	}

	/**
	 * The values go into a new list, so the copy gets its own holders and list; when values is
	 * null the copy's values stay null.
	 */
	public Object getCopy() {
		ValuesParam copy = new ValuesParam() ;
		populateCopy(copy) ;
		copy.setAppearIn(appearIn) ;
		List copyValues = new ArrayList() ;
		if (values != null) {
			copyValues.addAll(values) ;				
			copy.setValues(copyValues) ;
		}
		return copy ;
	}

	/**
	 * True only if the inherited fields match, the other object is a ValuesParam, appearIn matches
	 * under Utils.isEquivalentString and the value lists match.
	 */
	public boolean isEquivalent(Object pObject) {
		boolean paramSame = super.isEquivalent(pObject) ;

		if (paramSame == false) {
			return false ;
		}

		if (pObject instanceof ValuesParam) {
			ValuesParam param = (ValuesParam) pObject ;
			boolean appearSame = Utils.isEquivalentString(appearIn, param.appearIn) ;
			if (appearSame == false) {
				return false ;
			}
			return isEquivalentValues(param.values) ;
		} else {
			return false ;
		}
	}

	/**
	 * Two null lists match and one null list never does; otherwise sizes must be equal and each
	 * position must hold equal strings, so ["a","b"] and ["b","a"] differ.
	 */
	public boolean isEquivalentValues(List pValues) {

		if (pValues == null) {
			if (values == null) {
				return true ;
			} else {
				return false ;
			}
		} else {
			if (values == null) {
				return false ;
			}
		}

		// Both pValues and values are not null
		if (pValues.size() != values.size()) {
			return false ;
		}

		String v1, v2 ;
		int sizei = pValues.size() ;
		for (int i = 0; i < sizei; i ++) {
			v1 = (String) pValues.get(i) ;
			v2 = (String) values.get(i) ;
			if (! v1.equals(v2)) {
				return false ;
			}
		}

		return true ;
	}
}
