/*
 * Keeps a named list of Property children and presents it as a tree node; listing, adding and
 * removing children keep each property's parent link pointing at this parameter. getCopy
 * deep-copies the list through Property.getCopy. isEquivalent adds an ordered, element-by-element
 * comparison of the properties to the name, description and sticky checks in Parameter.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.portal.model.INode;

public class PropertiesParam extends Parameter {
	
  /**
   * Null until a Property is added or a list is set; isEquivalentProperitiesList treats null and
   * an empty list as different.
   */
  private List properties;
  public List getProperties() {
    return properties;
  }
  public void setProperties(List properties) {
    this.properties = properties;
  }
	@Override
	public Object[] getChildren() {
		List result = new ArrayList();
		addAfterAttachingToParent(result, properties);
		return result.toArray();
	}
	public boolean removeChild(Object pChild) {
		
		if (pChild == null) {
			return false;
		}
		
		boolean removed = false;
		if (properties != null) {
			// Only the first equal element is removed, and its parent is cleared only when that
			// removal succeeded.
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
		
		// A non-Property INode has its parent set above but is never stored, so it does not appear
		// in getChildren.
		if (pChild instanceof Property) {
			Property newProperty = (Property)pChild;
			if (properties == null) {
				properties = new ArrayList();
			}
			properties.add(newProperty);
		}
	}
	public Object getCopy() {
		PropertiesParam copy = new PropertiesParam();
		populateCopy(copy);
		// populateCopy has already copied name, description and sticky; the properties are copied
		// one by one, so the copy holds new Property objects rather than this list's.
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
		
		for (int i=0, sizei=p1.size(); i<sizei; i++) {
			Property v1 = (Property)p1.get(i);
			Property v2 = (Property)properties.get(i);
			if (!v1.isEquivalent(v2)) {
				return false;
			}
		}
		return true;
	}		
	
	public List getPropertiesKeys() {
		List keys = new ArrayList();
		if (properties != null) {
			for (Iterator iterator = properties.iterator(); iterator.hasNext(); ) {
				Property property = (Property)iterator.next();
				String key = property.getName();
				if (key != null && key.length() > 0) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	public boolean isEquivalent(Object pObject) {
		boolean paramSame = super.isEquivalent(pObject);
		if (!paramSame) {
			return false;
		}
		if (!(pObject instanceof PropertiesParam)) {
			return false;
		}
		PropertiesParam param = (PropertiesParam)pObject;
		
		return this.isEquivalentProperitiesList(param.properties);
	}	
	
}
