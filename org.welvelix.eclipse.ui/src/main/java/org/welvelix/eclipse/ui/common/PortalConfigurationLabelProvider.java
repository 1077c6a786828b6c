package org.welvelix.eclipse.ui.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * LabelProvider class for the Portal Components Configuration tree-viewer.
 */
public class PortalConfigurationLabelProvider extends LabelProvider {
    /**
     * Images are cached by descriptor. They are native resources owned by this provider and
     * released in dispose.
     */
    private Map mImages = new HashMap();

    /**
     * Returns the image for a Portal Components Configuration object.
     * 
     * @param pElement an <code>Object</code>.
     * @return an <code>Image</code>.
     */
    public Image getImage(Object pElement) {
        // The checks run top to bottom and the first match wins. If one of these types extends
        // another, the subtype must be tested first.
        if (pElement instanceof ServiceConfiguration) {
            return getImage(ExoUIPluginImages.DESC_OBJ_SERVICES);
        }
        if (pElement instanceof GlobalParam) {
            return getImage(ExoUIPluginImages.DESC_OBJ_GLOBAL_PARAM);
        }
        if (pElement instanceof ObjectParam) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_OBJ);
        }
        if (pElement instanceof PropertiesParam) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_PRO);
        }
        // ValueParam and ValuesParam share one image.
        if (pElement instanceof ValueParam) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_VALUES);
        }
        if (pElement instanceof ValuesParam) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_VALUES);
        }
        if (pElement instanceof Property) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_KEY);
        }
        if (pElement instanceof ValueHolder) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_VALUE);
        }
        if (pElement instanceof Property) {
            return getImage(ExoUIPluginImages.DESC_OBJ_PARAM_VALUE);
        }
        // Elements of any other type get no image.
        return null;
    }

    /**
     * Gets an image from an image descriptor.  If the image has not been cached in
     * the image map, then it creates and caches it there.
     * 
     * @param pDesc the specified image descriptor.
     * @return an <code>Image</code>.
     */
    private Image getImage(ImageDescriptor pDesc) {
        // Each image is created on its first request and reused afterwards.
        Image image = (Image) mImages.get(pDesc);
        if (image == null) {
            image = pDesc.createImage();
            mImages.put(pDesc, image);
        }
        return image;
    }

    /**
     * Returns the text for a Portal Components Configuration object.
     * 
     * @param pElement an <code>Object</code>.
     * @return an <code>String</code>.
     */
    public String getText(Object pElement) {
        // ObjectParam is tested before the general Parameter branch so that its fallback to the
        // type applies.
        if (pElement instanceof GlobalParam) {
            return "Global Parameters";
        }
        if (pElement instanceof ServiceConfiguration) {
            ServiceConfiguration sc = (ServiceConfiguration) pElement;
            String key = sc.getKey();
            // A null or empty key falls back to the type, and a null type gives an empty label.
            if (key != null && key.length() > 0)
                return key;
            return emptyIfNull(sc.getType());
        }
        if (pElement instanceof ObjectParam) {
            ObjectParam parameter = (ObjectParam) pElement;
            String type = emptyIfNull(parameter.getType());
            String name = emptyIfNull(parameter.getName());
            // The name is preferred. An empty or null name shows the type instead.
            return (name.length() > 0) ? name : type;
        }
        if (pElement instanceof Parameter) {
            Parameter parameter = (Parameter) pElement;
            return emptyIfNull(parameter.getName());
        }
        if (pElement instanceof ValueHolder) {
            ValueHolder value = (ValueHolder) pElement;
            // Backslashes in the value are escaped by UICompositeUtil before the value is
            // displayed.
            return UICompositeUtil.escapeBackslash(emptyIfNull(value.getValue()));
        }
        if (pElement instanceof Property) {
            Property parameter = (Property) pElement;
            return emptyIfNull(parameter.getName());
        }
        // Unknown elements get an empty label rather than null.
        return "";
    }

    /**
     * Disposes this <code>LabelProvider</code>.
     * 
     * @see LabelProvider#
     */
    @Override
    public void dispose() {
        super.dispose();
        Collection collection = mImages.values();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Image image = (Image) iterator.next();
            // Images already disposed elsewhere are skipped.
            if (!image.isDisposed())
                image.dispose();
        }
        // After clearing, a later getImage creates fresh images instead of returning disposed
        // ones.
        mImages.clear();
    }
    
    /**
     * Returns an empty <code>String</code> if the one passed is <code>null</code>.
     * Otherwise, it simply returns the one passed.
     * 
     * @param pString a <code>String</code>.
     * @return a <code>String</code>.
     */
    private String emptyIfNull(String pString) {
        return (pString != null) ? pString : "";
    }
}
