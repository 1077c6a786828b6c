/*
 * Base for configuration parameters shown as tree nodes. It holds the name, description and sticky
 * flag shared by every parameter, plus the parent link that the tree sets. Static helpers compare
 * and copy whole parameter lists by calling each element's own isEquivalent and getCopy.
 * Subclasses call populateCopy to carry the shared fields into their copies, and they extend
 * isEquivalent with their own fields.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.portal.model.INode;

public abstract class Parameter implements INode {
	private boolean mSticky = false;
	private String  description;
	private String  name;
	/**
	 * Transient, so Java serialization does not write the parent link; it is set again when a
	 * container lists its children.
	 */
	private transient Object mParent = null;

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		description = pDescription;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public Object getParent() {
		return mParent;
	}

	public void setParent(Object pParent) {
		mParent = pParent;
	}

	public Object[] getChildren() {
		// Null means a plain parameter has no children; subclasses with content override this.
		return null;
	}

	protected void addAfterAttachingToParent(List pContainer, List pChildren) {
		if (pChildren == null) {
			return;
		}
		for (Iterator iterator = pChildren.iterator(); iterator.hasNext(); ) {
			INode p = (INode)iterator.next();
			// Each listed child is pointed at this parameter, so a caller walking the tree can
			// follow getParent back up.
			p.setParent(this);
			pContainer.add(p);
		}
	}
	

	public boolean isSticky() {
		return mSticky;
	}

	public void setSticky(boolean pSticky) {
		mSticky = pSticky;
	}
	
	protected void populateCopy(Parameter pParameter) {
		if (pParameter == null) {
			return;
		}
		pParameter.setName(name);
		pParameter.setDescription(description);
		pParameter.setSticky(mSticky);
	}
	
	public abstract Object getCopy();
	
	public boolean isEquivalent(Object pObject) {
		if (pObject == null) {
			return false;
		}
		if (!(pObject instanceof Parameter)) {
			return false;
		}

		Parameter parameter = (Parameter)pObject;
		if (mSticky != parameter.mSticky) {
			return false;
		}
		
		boolean nameSame  = Utils.isEquivalentString(this.name, parameter.name);
		boolean descSame  = Utils.isEquivalentString(this.description, parameter.description);
		return nameSame && descSame;
	}

	public static boolean isEquivalentParameterList(List p1, List p2) {
		if (p1 == null && p2 == null) {
			return true;
		}
		if (p1 == null) {
			return false;
		}
		if (p2 == null) {
			return false;
		}
		if (p1.size() != p2.size()) {
			return false;
		}
		
		for (int i=0, sizei=p1.size(); i<sizei; i++) {
			Object o1 = p1.get(i);
			Object o2 = p2.get(i);
			// Elements are compared by position, and a non-Parameter on either side makes the
			// lists differ; for example, [a, b] and [b, a] are not equivalent.
			if (!(o1 instanceof Parameter) || !(o2 instanceof Parameter)) {
				return false;
			}
			Parameter v1 = (Parameter)o1;
			Parameter v2 = (Parameter)o2;
			if (!v1.isEquivalent(v2)) {
				return false;
			}
		}
		return true;
		
	}

	public static List getCopyParameterList(List p1) {
		if (p1 == null) {
			return null;
		}
		List result = new ArrayList();
		for (Iterator iterator = p1.iterator(); iterator.hasNext(); ) {
			Object o1 = iterator.next();
			// Entries that are not Parameters are dropped, so the copy can be shorter than the
			// input.
			if (o1 instanceof Parameter) {
				Parameter v1 = (Parameter)o1;
				result.add(v1.getCopy());
			}
		}		
		return result;
	}

}
