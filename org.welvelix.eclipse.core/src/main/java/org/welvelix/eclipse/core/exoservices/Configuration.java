package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.portal.model.INode;

/**
 * The content of one configuration file, or the merge of several (see ServicesMerger): its global
 * parameters, its service configurations and the keys of the services it removes. It is the root
 * of a configuration tree; its children are the global parameters followed by the services.
 */
public class Configuration implements INode {

	/**
	 * GlobalParam entries; a parsed or merged configuration has at most one.
	 */
	private List mGlobalParam;

	private List mServiceConfigurations;

	/**
	 * Keys (String) of the services removed by <code>&lt;remove-configuration&gt;</code>.
	 */
	private List mRemoveServices;

	private boolean mReadOnly = false;

	/**
	 * Not serialized; getChildren and addChild set it again.
	 */
	private transient Object mParent = null;

	public List getGlobalParam() {
		return mGlobalParam;
	}

	public void setGlobalParam(List pGlobalParam) {
		mGlobalParam = pGlobalParam;
	}

	public List getServiceConfigurations() {
		return mServiceConfigurations;
	}

	public void setServiceConfigurations(List pServiceConfigurations) {
		mServiceConfigurations = pServiceConfigurations;
	}

	public List getRemoveServices() {
		return mRemoveServices;
	}

	public void setRemoveServices(List pRemoveServices) {
		mRemoveServices = pRemoveServices;
	}

	/**
	 * A read-only configuration can be shown but not edited.
	 */
	public boolean isReadOnly() {
		return mReadOnly;
	}

	public void setReadOnly(boolean pReadOnly) {
		mReadOnly = pReadOnly;
	}

	/**
	 * Marks every global parameter sticky: it can then be edited but not removed or renamed.
	 */
	public void markGlobalParamsSticky() {
		if (mGlobalParam == null) {
			return;
		}
		for (Iterator iterator = mGlobalParam.iterator(); iterator.hasNext(); ) {
			List initParams = ((GlobalParam)iterator.next()).getInitParams();
			// A global parameter without init params is skipped.
			if (initParams == null) {
				continue;
			}
			for (Iterator paramsIterator = initParams.iterator(); paramsIterator.hasNext(); ) {
				((Parameter)paramsIterator.next()).setSticky(true);
			}
		}
	}

	/**
	 * @return a new list with the identifier of each service: its key, or its type when the key is
	 *         blank
	 */
	public List getServicesKeys() {
		List result = new ArrayList();
		if (mServiceConfigurations == null) {
			return result;
		}
		for (Iterator iterator = mServiceConfigurations.iterator(); iterator.hasNext(); ) {
			ServiceConfiguration service = (ServiceConfiguration)iterator.next();
			String key = service.getKey();
			// A blank key falls back to the type: key "  " with type "a.B" gives "a.B". A service
			// with neither is left out, so the list can be shorter than the services.
			if (key == null || key.trim().length() < 1) {
				key = service.getType();
			}
			if (key != null && key.trim().length() > 0) {
				result.add(key.trim());
			}
		}
		return result;
	}

	public Object getParent() {
		return mParent;
	}

	public void setParent(Object pParent) {
		mParent = pParent;
	}

	/**
	 * Sets this as parent of each child before returning them, global parameters first.
	 */
	public Object[] getChildren() {
		List result = new ArrayList();
		// Global parameters first, then services; the order is part of the contract.
		addAfterAttachingToParent(result, mGlobalParam);
		addAfterAttachingToParent(result, mServiceConfigurations);
		return result.toArray();
	}

	private void addAfterAttachingToParent(List pContainer, List pChildren) {
		if (pChildren == null) {
			return;
		}
		for (Iterator iterator = pChildren.iterator(); iterator.hasNext(); ) {
			INode node = (INode)iterator.next();
			// The parent is set on every call because it is transient and lost on serialization.
			node.setParent(this);
			pContainer.add(node);
		}
	}

	/**
	 * Takes a GlobalParam or a ServiceConfiguration; anything else is ignored.
	 */
	public void addChild(Object pChild) {
		if (pChild instanceof GlobalParam) {
			if (mGlobalParam == null) {
				mGlobalParam = new ArrayList();
			}
			mGlobalParam.add(pChild);
		}
		else if (pChild instanceof ServiceConfiguration) {
			if (mServiceConfigurations == null) {
				mServiceConfigurations = new ArrayList();
			}
			mServiceConfigurations.add(pChild);
		}
		else {
			// Returning here skips setParent for children of other types.
			return;
		}
		((INode)pChild).setParent(this);
	}

	public boolean removeChild(Object pChild) {
		if (pChild == null) {
			return false;
		}
		// List.remove uses equals and removes the first match; a child found among global
		// parameters is not looked for among services.
		boolean removed = (mGlobalParam != null && mGlobalParam.remove(pChild))
				|| (mServiceConfigurations != null && mServiceConfigurations.remove(pChild));
		// The parent is cleared only when something was removed.
		if (removed && (pChild instanceof INode)) {
			((INode)pChild).setParent(null);
		}
		return removed;
	}
}
