package org.welvelix.eclipse.core.portal.model;

/**
 * A node of the portal configuration tree.
 */
public interface INode {

	public Object getParent();

	public void setParent(Object pParent);

	public Object[] getChildren();

	public void addChild(Object pChild);

	public boolean removeChild(Object pChild);
}
