package org.welvelix.eclipse.core.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;

public class VMArgument implements Cloneable {
	
	private String mKey ; 
	
	private List mValues ;

	/**
	 * Upper bound on the number of values, taken from the type's parameter count.
	 */
	private int mAllowedSize ;
	
	private VMArgumentType mType ;

	public VMArgument(String pKey, VMArgumentType pType) {
		
		mKey = pKey ;
		mType = pType ;
		mValues = new ArrayList() ;
		mAllowedSize = pType.getParameterCount() ;
	}

	public void appendValue(String pValue) {
		if (pValue == null) {
			return ;
		}
		String value = prepareValue(pValue) ;
		
		// Removing first moves an existing value to the end instead of duplicating it.
		mValues.remove(value) ;
		mValues.add(value) ;
		// When full, the new value is dropped again, so earlier values win; a value that was
		// already present is then lost too.
		if (mValues.size() > mAllowedSize) {
			mValues.remove(value) ;
		}
	}
	
	public void appendValues(String[] pValues) {
		if (pValues == null) {
			return ;
		}

		int sizei = pValues.length ;
		for (int i = 0; i < sizei; i ++) {
			appendValue(pValues[i]) ;
		}
	}
	
	public void prependValue(String pValue) {
		if (pValue == null) {
			return ;
		}
		String value = prepareValue(pValue) ;
		
		mValues.remove(value) ;
		mValues.add(0, value) ;
		if (mValues.size() > mAllowedSize) {
			mValues.remove(value) ;
		}
	}
	
	public void prependValues(String[] pValues) {
		if (pValues == null) {
			return ;
		}

		// Walking backwards keeps the array's order at the front: prepending [a, b] gives a, b,
		// then the old values.
		for (int i = pValues.length - 1; i >= 0; i --) {
			prependValue(pValues[i]) ;
		}
	}
	
	private String prepareValue(String pValue) {
		String result = pValue ;
		// Parameter type 0 values are converted to OS-specific paths
		if (mType.getParameterType() == 0) {
			result = new Path(pValue).toOSString() ;
		}
		return result ;
	}
	
	/**
	 * The values list is copied so the clone and the original can change their values separately;
	 * key and type are shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		VMArgument copy = (VMArgument) super.clone() ;
		
		List values = new ArrayList() ;
		values.addAll(mValues) ;
		copy.mValues = values ;
		
		return copy ;
	}

	public String getKey() {
		return mKey ;
	}
	
	public VMArgumentType getType() {
		return mType ;
	}

	public String[] getValues() {
		String[] result = new String[mValues.size()] ;
		return (String[]) mValues.toArray(result) ;
	}



}
