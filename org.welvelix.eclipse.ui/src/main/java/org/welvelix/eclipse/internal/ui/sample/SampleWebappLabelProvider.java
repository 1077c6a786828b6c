package org.welvelix.eclipse.internal.ui.sample;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * <b>Function : </b>SampleWebappLabelProvider is a label/icon provider used as the renderer of the displayed
 * sample entries in the sample list.
 */
public class SampleWebappLabelProvider extends LabelProvider {

  /** **************** CONSTANT ************************ */
  public static final String CLASS_VERSION = "$Id: SampleWebappLabelProvider.java,v 1.1 2004/04/19 03:37:23 devuser Exp $";
  /** ************** ATTRIBUTE *********************** */

  private Map mImageCache = new HashMap();// Storage of the image required by the sample entries

  /** ***************** METHOD ************************ */

  public SampleWebappLabelProvider() {
  }

  /**
   * Only SampleWebappProject elements get an image. Other elements get null.
   */
  public Image getImage(Object pElement) {
    ImageDescriptor descriptor = null;// To be used in calculating the associated icon

    // Return the image from a SampleWebappProject image descriptor
    if (pElement instanceof SampleWebappProject) {
      descriptor = ((SampleWebappProject) pElement).getIcon();

      // The cache is keyed by the image descriptor, so projects sharing one descriptor share one
      // Image, created on first request.
      Image image = (Image) mImageCache.get(descriptor);

      if (image == null) {
        image = descriptor.createImage();
        mImageCache.put(descriptor, image);
      }

      return image;
    }

    return null;
  }

  public String getText(Object pElement) {
    // Return the title of the sample entries
    if (pElement instanceof SampleWebappProject)
      return ((SampleWebappProject) pElement).getTitle();

    // Non-sample elements get an empty label, never null.
    return "";
  }

  public void dispose() {
    // Every cached Image is owned by this provider and released only here. The cleared cache means
    // a later getImage creates new images.
    super.dispose();

    // Dispose the image stored in the cache
    Iterator i = mImageCache.values().iterator();
    while (i.hasNext())
      ((Image) i.next()).dispose();

    mImageCache.clear();
  }
}
