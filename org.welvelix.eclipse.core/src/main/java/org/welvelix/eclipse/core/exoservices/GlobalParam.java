package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.portal.model.INode;

/**
 * The global parameters of a configuration, the <code>&lt;values-param&gt;</code> entries of its
 * <code>&lt;global-init-params&gt;</code> element. Every init param is a ValuesParam; ServicesMerger
 * relies on that.
 */
public class GlobalParam implements INode {

	private List mInitParams;

	/**
	 * Transient; Configuration.getChildren sets it again.
	 */
	private transient Object mParent = null;

	public List getInitParams() {
		return mInitParams;
	}

	public void setInitParams(List pInitParams) {
		mInitParams = pInitParams;
	}

	public Object getParent() {
		return mParent;
	}

	public void setParent(Object pParent) {
		mParent = pParent;
	}

	/**
	 * Sets this as parent of each init param before returning them.
	 */
	public Object[] getChildren() {
		List result = new ArrayList();
		if (mInitParams != null) {
			for (Iterator iterator = mInitParams.iterator(); iterator.hasNext(); ) {
				INode param = (INode)iterator.next();
				// The parent is set on every call because it is transient and lost on
				// serialization.
				param.setParent(this);
				result.add(param);
			}
		}
		return result.toArray();
	}

	/**
	 * Only a ValuesParam is stored.
	 */
	public void addChild(Object pChild) {
		// Other types are dropped silently, keeping every init param a ValuesParam as
		// ServicesMerger expects.
		if (!(pChild instanceof ValuesParam)) {
			return;
		}
		if (mInitParams == null) {
			mInitParams = new ArrayList();
		}
		((ValuesParam)pChild).setParent(this);
		mInitParams.add(pChild);
	}

	public boolean removeChild(Object pChild) {
		if (pChild == null || mInitParams == null) {
			return false;
		}
		// List.remove uses equals and removes the first match only.
		boolean removed = mInitParams.remove(pChild);
		if (removed && (pChild instanceof INode)) {
			((INode)pChild).setParent(null);
		}
		return removed;
	}

	/**
	 * Names of the init params, trimmed; empty names are skipped, duplicates kept.
	 */
	public List getParametersKeys() {
		List result = new ArrayList();
		if (mInitParams == null) {
			return result;
		}
		for (Iterator iterator = mInitParams.iterator(); iterator.hasNext(); ) {
			String name = ((Parameter)iterator.next()).getName();
			if (name != null && name.length() > 0) {
				result.add(name.trim());
			}
		}
		return result;
	}
}
