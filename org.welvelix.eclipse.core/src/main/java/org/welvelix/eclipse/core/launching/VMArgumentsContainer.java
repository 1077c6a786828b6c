/*
 * Merges VM arguments by key into one argument per key and hands out copies. The first argument
 * seen for a key is stored as a clone, so later changes to the caller's object do not reach the
 * container. Later arguments with the same key only add their values, which follow the stored
 * argument's append or prepend rules and its own type and cap. Arguments with a null or empty key
 * are ignored, and order across keys follows the HashMap, so it cannot be relied on.
 */
package org.welvelix.eclipse.core.launching;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.welvelix.eclipse.core.ExoCorePlugin;

public class VMArgumentsContainer {
	
	public static final String CLASS_VERSION = "$Id: VMArgumentsContainer.java,v 1.1 2004/09/20 01:39:04 devuser Exp $" ;
	
	private Map mVMArgs ;

	public VMArgumentsContainer() {
		super() ;
		mVMArgs = new HashMap() ;
	}
	
	public void appendVMArgumentValues(VMArgument pVMArg) {
		if (pVMArg == null) {
			return ;
		}
		String key = pVMArg.getKey() ;
		if ((key == null) || (key.length() < 1)) {
			return ;
		}

		Object arg = mVMArgs.get(key) ;
		if (arg == null) {
			mVMArgs.put(key, getCopy(pVMArg)) ;
		} else {
			((VMArgument) arg).appendValues(pVMArg.getValues()) ;
		}
	}

	public void appendVMArguments(VMArgument[] pArgs) {
		if (pArgs == null) {
			return ;
		}
		int sizei = pArgs.length ;
		for (int i = 0; i < sizei; i ++) {
			appendVMArgumentValues(pArgs[i]) ;
		}
	}

	public void prependVMArgumentValues(VMArgument pVMArg) {
		if (pVMArg == null) {
			return ;
		}
		String key = pVMArg.getKey() ;
		if ((key == null) || (key.length() < 1)) {
			return ;
		}

		Object arg = mVMArgs.get(key) ;
		if (arg == null) {
			mVMArgs.put(key, getCopy(pVMArg)) ;
		} else {
			((VMArgument) arg).prependValues(pVMArg.getValues()) ;
		}
	}

	public void prependVMArguments(VMArgument[] pArgs) {
		if (pArgs == null) {
			return ;
		}
		int sizei = pArgs.length ;
		for (int i = 0; i < sizei; i ++) {
			prependVMArgumentValues(pArgs[i]) ;
		}
	}

	public String[] getVMArgumentValues(String pKey) {
		if (pKey == null) {
			return new String[0] ;
		}
		// An unknown key gives an empty array, not null.
		Object arg = mVMArgs.get(pKey) ;
		if (arg == null) {
			return new String[0] ;
		}
		return ((VMArgument) arg).getValues() ;
	}

	public VMArgument[] getVMArguments() {
		Collection args = mVMArgs.values() ;
		if (args == null) {
			return new VMArgument[0] ;
		}
		int i = 0 ;
		int size = args.size() ;
		VMArgument[] resultarray = new VMArgument[size] ;
		
		Iterator iterator = args.iterator() ;
		while (iterator.hasNext()) {
			if (i < size) {
				// Each element is a clone, so callers can change the returned arguments without
				// affecting the container.
				resultarray[i] = getCopy((VMArgument) iterator.next()) ;
			}
			i ++ ;
		}
		
		return resultarray ;
	}

	private VMArgument getCopy(VMArgument pVMArg) {
		VMArgument copy = null ;
		try {
			copy = (VMArgument) pVMArg.clone() ;
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the error is logged and null is returned.
			ExoCorePlugin.logError(e) ;
		}
		return copy ;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		
		Collection args = mVMArgs.values() ;
		Iterator iterator = args.iterator() ;
		VMArgument vmarg ;
		while (iterator.hasNext()) {
			vmarg = (VMArgument) iterator.next() ;
			// Each argument is formatted by VMArgumentFormatter and separated from the next by one
			// space, in the map's iteration order.
			sb.append(VMArgumentFormatter.format(vmarg)) ;
			if (iterator.hasNext()) {
				sb.append(" ") ;
			}
		}
		
		return sb.toString() ;
	}
	
}
