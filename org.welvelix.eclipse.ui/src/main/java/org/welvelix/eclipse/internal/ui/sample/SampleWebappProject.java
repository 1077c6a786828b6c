package org.welvelix.eclipse.internal.ui.sample;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * <b>Function : </b>SampleWebappProject contains all the information of the sample portlet projects that will
 * be added to a newly created web application project.
 */
public class SampleWebappProject {

  /** **************** CONSTANT ************************ */
  public static final String CLASS_VERSION = "$Id: SampleWebappProject.java,v 1.1 2004/04/19 03:37:23 devuser Exp $";
  /** ************** ATTRIBUTE *********************** */
  private String mKind;// The kind associated with this sample portlet project
  private String mTitle;// The title of the sample portlet project
  private String mDescription;// The description of the sample portlet project
  private ImageDescriptor mIcon;// The icon image descriptor of the sample portlet project
  /**
   * Stored as given and returned unchanged by getCachedToken. This class never reads it.
   */
  private Object mCachedToken;// Object that contains cached information

  /** ***************** METHOD ************************ */

  public SampleWebappProject(Object pCachedToken, String pKind, String pTitle, String pDescription,
      ImageDescriptor pImage) {
    // Initializes the instance variables
    mCachedToken = pCachedToken;
    // Fields are assigned only in this constructor and have no setters, so an instance never
    // changes after construction. No argument is checked.
    mKind = pKind;
    mTitle = pTitle;
    mDescription = pDescription;
    mIcon = pImage;
  }

  /**
   * Returns the description of this sample portlet project
   */
  public String getDescription() {
    return mDescription;
  }

  /**
   * Returns the icon image of this sample portlet project
   */
  public ImageDescriptor getIcon() {
    // The label provider creates an Image from this descriptor and uses it as its image cache key.
    return mIcon;
  }

  /**
   * Returns the kind of this sample project template
   */
  public String getKind() {
    return mKind;
  }

  /**
   * Returns the title of this sample portlet project
   */
  public String getTitle() {
    return mTitle;
  }

  /**
   * Returns the cached object for this sample portlet project
   */
  public Object getCachedToken() {
    return mCachedToken;
  }

}
