/*
 * Models a name and value pair as a tree node whose single optional child is a ValueHolder that
 * mirrors the value. setValue, addChild and getChildren keep that holder in step with the value
 * string, and removing the holder clears the value.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

public class Property implements INode {
	
  private String name;
  private String value;
  
  private transient Object mParent = null;
  
  /**
   * Created lazily from value and reused afterwards; it is transient, so it is rebuilt from value
   * instead of being serialized.
   */
  private transient ValueHolder mValueHolder = null;
  

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String pValue) {
		value = pValue;
		createValueHolder();
	}

	private void createValueHolder() {
		// A null value leaves any existing holder as it was; only addChild and removeChild drop
		// it.
		if (value == null) {
			return;
		}
		if (mValueHolder == null) {
			mValueHolder = new ValueHolder();
		}
		mValueHolder.setParent(this);
		mValueHolder.setValue(value);
	}

	public Object[] getChildren() {
		// Syncs the holder first, so a Property built by getCopy, which sets value directly, still
		// shows its value as a child.
		createValueHolder();
		List result = new ArrayList();
		if (mValueHolder != null) {
			result.add(mValueHolder);	
		}
		return result.toArray();
	}

	public void setParent(Object pParent) {
		mParent = pParent;
	}

	public Object getParent() {
		return mParent;
	}
	
	public boolean removeChild(Object pChild) {
		if (pChild == null || !(pChild instanceof ValueHolder) || mValueHolder == null) {
			return false;
		}
		boolean removed = false;
		if (mValueHolder == pChild) {
			mValueHolder = null;
			value = null;
			removed = true;
		}
		
		if (removed && (pChild instanceof INode)) {
			((INode)pChild).setParent(null);
		}
		return removed;
	}
	
	public void addChild(Object pChild) {
		if (pChild == null) {
			return;
		}
		if (pChild instanceof ValueHolder) {
			ValueHolder newValueHolder = (ValueHolder)pChild;
			// Only the incoming holder's value is taken; this property keeps or creates its own
			// holder instead of adopting the one passed in.
			String newValue = newValueHolder.getValue();
			if (newValue == null) {
				value = null;
				if (mValueHolder != null) {
					mValueHolder.setParent(null);
					mValueHolder = null;
				}
			} 
			else {
				value = newValue;
				createValueHolder();
			}
		}
	}
	
	public Property getCopy() {
		Property copy = new Property();
		copy.name	= name;
		copy.value  = value;
		return copy;
	}
	
	public boolean isEquivalent(Property pTarget) {
		if (pTarget == null) {
			return false;
		}
		return this.isSameString(pTarget.getName(), this.name) 
			&& this.isSameString(pTarget.getValue(), this.value);
	}

	private boolean isSameString(String p1, String p2) {
		if (p1 == null && p2 == null) {
			return true;
		}
		if (p1 == null) {
			return false;
		}
		if (p2 == null) {
			return false;
		}
		return p1.equals(p2);
	}

}
