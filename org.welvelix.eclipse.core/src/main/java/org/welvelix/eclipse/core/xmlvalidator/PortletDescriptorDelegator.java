package org.welvelix.eclipse.core.xmlvalidator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;

/**
 *  This class is a proxy to the validator class configured for the collector
 *  extension point
 * 
 */
public class PortletDescriptorDelegator implements IPortletDescriptorValidator {

  /**
   * Constant for id entry
   */
  public static final String CLASS_VERSION = "$Id: PortletDescriptorDelegator.java,v 1.1 2004/04/19 03:45:50 jdoe Exp $";
  /**
   * contains the supported specification version
   */
  private String mSupportedSpecVersion = null;
  /**
   * contains the supported exo portal version
   */
  private String mSupportedExoVersion = null;
  /**
   * whether this is the default validator
   */
  private boolean mDefault = false;
  /**
   * the order in which this validator is to be called
   */
  private int mOrder;
  /**
   * stores the configuration element
   */
  private IConfigurationElement mElement = null;
  /**
   * the real validator
   */
  private IPortletDescriptorValidator mDelegate = null;

  /**
   * Constructor for the class
   * 
   * @param pElement the configuration element that contains the extension points information
   */
  public PortletDescriptorDelegator(IConfigurationElement pElement) {
    // The delegate is created lazily from this element on first validate.
    mElement = pElement;
  }

  /**
   * @see org.welvelix.eclipse.core.xmlvalidator.IPortletDescriptorValidator#validate(org.welvelix.eclipse.core.xmlvalidator.PortletValidationProblemReporter, org.eclipse.core.runtime.IProgressMonitor)
   */
  public void validate(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {

    // The real validator is built once and reused for later calls.
    if (mDelegate == null) {

      if (mElement == null) {
        // A new Exception is passed only to log a stack trace; nothing is thrown.
        ExoCorePlugin.logError(
          "Can not delegate the validation because the configuration element is missing!!",
          new Exception());
        return;
      }

      try {

        mDelegate = (IPortletDescriptorValidator) mElement.createExecutableExtension("class");
      }
      catch (CoreException e) {

        // On failure mDelegate stays null, so the next call retries creation.
        ExoCorePlugin.logError("Could not create a portlet validator", e);
        return;
      }

      // Copies settings made before creation, since the setters only forward to a delegate that
      // already exists.
      mDelegate.setDefault(mDefault);
      mDelegate.setSupportedExoVersion(mSupportedExoVersion);
      mDelegate.setSupportedSpecVersion(mSupportedSpecVersion);
      mDelegate.setOrder(mOrder);
    }

    mDelegate.validate(pReporter, pMonitor);

  }

  /**
   * getSupportedSpecVersion 
   * @return the supported specification version
   */
  public String getSupportedSpecVersion() {
    return mSupportedSpecVersion;
  }
  /**
   * setSupportedSpecVersion(). If the delegate has been instantiated
   * then it will be updated with this information.
   * 
   * @param pVersion the supported spec version to set
   */
  public void setSupportedSpecVersion(String pVersion) {

    mSupportedSpecVersion = pVersion;
    // Kept in sync so values set after creation also reach the delegate.
    if (mDelegate != null) {
      mDelegate.setSupportedSpecVersion(pVersion);
    }
  }

  /**
   * getSupportedExoVersion 
   * @return the supported exo-portal version
   */
  public String getSupportedExoVersion() {
    return mSupportedExoVersion;
  }
  /**
   * setSupportedExoVersion. If the delegate has been instantiated
   * then it will be updated with this information.
   *  
   * @param pVersion the supported exo-portal version to set
   */
  public void setSupportedExoVersion(String pVersion) {

    mSupportedExoVersion = pVersion;
    if (mDelegate != null) {
      mDelegate.setSupportedExoVersion(pVersion);
    }
  }

  /**
   * isDefault
   * @return whether this validator is to be used as a default validator or not
   */
  public boolean isDefault() {
    return mDefault;
  }
  /**
   * setDefault. If the delegate has been instantiated
   * then it will be updated with this information.
   * 
   * @param pDefault set state whether this is a default validator or not
   */
  public void setDefault(boolean pDefault) {
    mDefault = pDefault;
    if (mDelegate != null) {
      mDelegate.setDefault(pDefault);
    }
  }

  /**
   * getOrder  
   * @return the order
   */
  public int getOrder() {
    return mOrder;
  }
  /**
   * setOrder. If the delegate has been instantiated
   * then it will be updated with this information.
   * 
   * @param pOrder the order to set
   */
  public void setOrder(int pOrder) {
    mOrder = pOrder;
    if (mDelegate != null) {
      mDelegate.setOrder(pOrder);
    }
  }

}
