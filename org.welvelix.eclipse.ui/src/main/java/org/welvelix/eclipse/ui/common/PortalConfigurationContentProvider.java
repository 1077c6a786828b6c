package org.welvelix.eclipse.ui.common;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.portal.model.INode;

/**
 * This is the content provider for the Portal Configuration tree-viewer.
 */
public class PortalConfigurationContentProvider implements ITreeContentProvider {

    // Flag for trimming children for parameter values.
    private boolean mTrimParameterValues = false;

    /**
     * Constructor for PortalConfigurationContentProvider.
     */
    public PortalConfigurationContentProvider() {
        this(false);
    }

    /**
     * Constructor that takes a boolean indicating whether children of parameter
     * values are trimmed out.
     * 
     * @param pTrimParameterValues <code>true</code> or <code>false</code>
     */
    public PortalConfigurationContentProvider(boolean pTrimParameterValues) {
        mTrimParameterValues = pTrimParameterValues;
    }

    /**
     * @see ITreeContentProvider#getChildren(Object)
     */
    public Object[] getChildren(Object pParentElement) {
        // When trimming, a Parameter is shown as a leaf and its value children are hidden.
        if (mTrimParameterValues && (pParentElement instanceof Parameter))
            return null;
        if (pParentElement instanceof INode)
            return ((INode) pParentElement).getChildren();
        // Elements that are not INode have no children, and null is returned rather than an empty
        // array.
        return null;
    }

    /**
     * @see ITreeContentProvider#getParent(Object)
     */
    public Object getParent(Object pElement) {
        if (pElement instanceof INode)
            return ((INode) pElement).getParent();
        return null;
    }

    /**
     * @see ITreeContentProvider#hasChildren(Object)
     */
    public boolean hasChildren(Object pElement) {
        Object[] children = null;
        // This mirrors getChildren, so the expand marker agrees with what would be shown. Null or
        // empty children mean a leaf.
        if (mTrimParameterValues && (pElement instanceof Parameter))
            children = null;
        else if (pElement instanceof INode)
            children = ((INode) pElement).getChildren();

        return (children != null) ? children.length > 0 : false;
    }

    /**
     * @see IStructuredContentProvider#getElements(Object)
     */
    public Object[] getElements(Object pInputElement) {
        // The viewer input is treated as the root node; its children are the top-level items.
        return getChildren(pInputElement);
    }

    /**
     * @see IContentProvider#
     */
    public void dispose() {
    }

    /**
     * @see IContentProvider#
     */
    public void inputChanged(Viewer pViewer, Object pOldInput, Object pNewInput) {
    }

}
