package org.welvelix.eclipse.core.portal.model;

/**
 * A leaf of the configuration tree holding one string value of its parent.
 */
public class ValueHolder implements INode {

	private String mValue;

	private transient Object mParent;

	public String getValue() {
		return mValue;
	}

	public void setValue(String pValue) {
		mValue = pValue;
	}

	public Object getParent() {
		return mParent;
	}

	public void setParent(Object pParent) {
		mParent = pParent;
	}

	public Object[] getChildren() {
		return new Object[0];
	}

	public void addChild(Object pChild) {
	}

	public boolean removeChild(Object pChild) {
		return false;
	}
}
