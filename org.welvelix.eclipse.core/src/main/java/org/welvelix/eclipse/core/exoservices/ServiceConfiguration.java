/*
 * Describes one configured service, identified by key and type, with four lists of parameters
 * grouped by kind, and acts as a tree node over them. getChildren, addChild and removeChild route
 * parameters to the list matching their class and keep each one's parent link on this
 * configuration. getParametersKeys collects the parameter names, and getCopy makes a deep copy
 * through Parameter.getCopyParameterList.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.portal.model.INode;

public class ServiceConfiguration implements INode {
	
  private String type;
  
  private String key;
  private String appearIn;
  
  private List valueParams;
  private List valuesParams;
  private List propertiesParams;
  private List objectParams;
  
  /**
   * Transient and not carried over by getCopy, so a copy starts without a parent.
   */
  private transient Object mParent = null;
  
  public String getKey() {
		return key;
	}
	public void setKey(String pKey) {
		key = pKey;
	}

    public List getObjectParams() {
		return objectParams;
	}
	public void setObjectParams(List pObjectParams) {
		objectParams = pObjectParams;
	}
	public List getPropertiesParams() {
		return propertiesParams;
	}	
	public void setPropertiesParams(List pPropertiesParams) {
		propertiesParams = pPropertiesParams;
	}	
	
	public String getType() {
		return type;
	}

	public void setType(String pType) {
		type = pType;
	}

	public List getValueParams() {
		return valueParams;
	}

	public void setValueParams(List pValueParams) {
		valueParams = pValueParams;
	}

	public List getValuesParams() {
		return valuesParams;
	}

	public void setValuesParams(List pValueParams) {
		valuesParams = pValueParams;
	}
	

	public String getAppearIn() {
		return appearIn;
	}

	public void setAppearIn(String pAppearIn) {
		this.appearIn = pAppearIn;
	}

	public Object getParent() {
		return mParent;
	}
	
	public void setParent(Object pParent) {
		mParent = pParent;
	}

	public Object[] getChildren() {
		List result = new ArrayList();
		
		// Children are listed object params first, then properties, values and value params, so a
		// tree shows them grouped in that order.
		addAfterAttachingToParent(result, objectParams);
		addAfterAttachingToParent(result, propertiesParams);
		addAfterAttachingToParent(result, valuesParams);
		addAfterAttachingToParent(result, valueParams);
		
		return result.toArray();
	}
	
	private void addAfterAttachingToParent(List pContainer, List pChildren) {
		if (pChildren == null) {
			return;
		}
		for (Iterator iterator = pChildren.iterator(); iterator.hasNext(); ) {
			// Every entry must be a Parameter; any other element fails this cast.
			Parameter p = (Parameter)iterator.next();
			p.setParent(this);
			pContainer.add(p);
		}
	}

	public boolean removeChild(Object pChild) {
		
		if (pChild == null) {
			return false;
		}
		
		boolean removed = false;
		// The lists are tried in the order object, properties, values, value, and the search stops
		// at the first list that held the child, removing one occurrence.
		if (objectParams != null) {
			if (objectParams.remove(pChild)) {
				removed = true;
			}
		}
		if (removed) {
			// nop
		}
		else if (propertiesParams != null) {
			if (propertiesParams.remove(pChild)) {
				removed = true;
			}
		}
		if (removed) {
		// nop
		}
		else if (valuesParams != null) {
			if (valuesParams.remove(pChild)) {
				removed = true;
			}
		}
		if (removed) {
		// nop
		}
		else if (valueParams != null) {
			if (valueParams.remove(pChild)) {
				removed = true;
			}
		}
		
		if (removed && (pChild instanceof INode)) {
			((INode)pChild).setParent(null);
		}
		
		return removed;
	}

	
	public List getParametersKeys() {
		List result = new ArrayList();
		// Keys come in value, values, properties, object order, the reverse of getChildren, and
		// names repeated across lists are all kept.
		addParameterKeys(result, this.valueParams);
		addParameterKeys(result, this.valuesParams);
		addParameterKeys(result, this.propertiesParams);
		addParameterKeys(result, this.objectParams);
		return result;
	}
	
	private void addParameterKeys(List pTarget, List pSource) {
		if (pTarget == null) {
			return;
		}
		if (pSource == null) {
			return;
		}
		
		for (Iterator iterator = pSource.iterator(); iterator.hasNext(); ) {
			Parameter parameter = (Parameter)iterator.next();
			String name = parameter.getName();
			// Names are trimmed only after the emptiness check, so a name of blank spaces gives an
			// empty key; for example, "  " has length 2 and is added as "".
			if (name != null && name.length() > 0) {
				pTarget.add(name.trim());
			}
		}
	}
	
	public void addChild(Object pChild) {
		if (pChild == null) {
			return;
		}
		if (pChild instanceof INode) {
			INode node = (INode)pChild;
			node.setParent(this);
		}
		// ObjectParam is checked before the other kinds, and a child matching none of them is
		// given this parent without being stored.
		if (pChild instanceof ObjectParam) {
			if (objectParams == null) {
				objectParams = new ArrayList();
			}
			objectParams.add(pChild);			
		}
		else if (pChild instanceof PropertiesParam) {
			if (propertiesParams == null) {
				propertiesParams = new ArrayList();
			}
			propertiesParams.add(pChild);
		}
		else if (pChild instanceof ValuesParam) {
			if (valuesParams == null) {
				valuesParams = new ArrayList();
			}
			valuesParams.add(pChild);
		}
		else if (pChild instanceof ValueParam) {
			if (valueParams == null) {
				valueParams = new ArrayList();
			}
			valueParams.add(pChild);
		}
	}

	public Object getCopy() {
		ServiceConfiguration copy = new ServiceConfiguration();
		copy.key			  = key;
		copy.type             = type;
		copy.appearIn         = appearIn;
		// Null lists stay null in the copy, and entries that are not Parameters are left out.
		copy.valueParams      = Parameter.getCopyParameterList(valueParams);
		copy.valuesParams     = Parameter.getCopyParameterList(valuesParams);
		copy.propertiesParams = Parameter.getCopyParameterList(propertiesParams);
		copy.objectParams     = Parameter.getCopyParameterList(objectParams);
		return copy;
	}

}
