/*
 * Holds a typed parameter whose content is a list of Property children and presents it as a tree
 * node. getChildren hands out the properties after pointing each one's parent at this object, and
 * addChild and removeChild keep the list and those parent links in step. getCopy makes a deep
 * copy, and isEquivalent adds type and property comparisons to the checks in Parameter.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.portal.model.INode;

public class ObjectParam extends Parameter {
	
	private String type;
	/**
	 * Stays null until a Property is added or a list is set. getChildren and getPropertiesKeys
	 * treat null as empty, getProperitiesCopy returns null for it, and the equivalence check
	 * treats null and an empty list as different.
	 */
	private List   properties;

	public List getProperties() {
		return properties;
	}

	public void setProperties(List pProperties) {
		properties = pProperties;
	}

	public String getType() {
		return type;
	}

	public void setType(String pType) {
		type = pType;
	}

	@Override
	public Object[] getChildren() {
		List result = new ArrayList();
		// Parents are reattached on every call, so properties loaded or set as a list get this
		// object as parent the first time they are listed.
		addAfterAttachingToParent(result, properties);
		return result.toArray();
	}


	public boolean removeChild(Object pChild) {
		if (pChild == null) {
			return false;
		}
		
		boolean removed = false;
		if (properties != null) {
			if (properties.remove(pChild)) {
				removed = true;
			}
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
		if (pChild instanceof INode) {
			INode node = (INode)pChild;
			node.setParent(this);
		}
		
		if (pChild instanceof Property) {
			Property newProperty = (Property)pChild;
			if (properties == null) {
				properties = new ArrayList();
			}
			properties.add(newProperty);
		}
	}


	public List getPropertiesKeys() {
		List keys = new ArrayList();
		if (properties != null) {
			for (Iterator iterator = properties.iterator(); iterator.hasNext(); ) {
				Property property = (Property)iterator.next();
				String key = property.getName();
				// Properties with a null or empty name are skipped, so the result can be shorter
				// than the property list.
				if (key != null && key.length() > 0) {
					keys.add(key);
				}
			}
		}
		return keys;
	}
	
	public Object getCopy() {
		ObjectParam copy = new ObjectParam();
		populateCopy(copy);
		copy.setType(type);
		copy.setProperties(this.getProperitiesCopy());
		return copy;
	}

	public List getProperitiesCopy() {
		List copyValues = new ArrayList();
		if (properties != null) {
			for (Iterator iterator = properties.iterator(); iterator.hasNext(); ) {
				Property property = (Property)iterator.next();
				copyValues.add(property.getCopy());
			}
			return copyValues;
		}
		return null;
	}
	
	public boolean isEquivalentProperitiesList(List p1) {
		if (p1 == null && properties == null) {
			return true;
		}
		if (p1 == null) {
			return false;
		}
		if (properties == null) {
			return false;
		}
		if (p1.size() != properties.size()) {
			return false;
		}
		
		// Lists are matched by index, so the same properties in another order are not equivalent.
		for (int i=0, sizei=p1.size(); i<sizei; i++) {
			Property v1 = (Property)p1.get(i);
			Property v2 = (Property)properties.get(i);
			if (!v1.isEquivalent(v2)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isEquivalent(Object pObject) {
		boolean paramSame = super.isEquivalent(pObject);
		if (!paramSame) {
			return false;
		}
		if (!(pObject instanceof ObjectParam)) {
			return false;
		}
		ObjectParam param = (ObjectParam)pObject;
		
		boolean typeSame  = Utils.isEquivalentString(type, param.type);
		if (!typeSame) {
			return false;
		}

		return this.isEquivalentProperitiesList(param.properties);
	}	

}
