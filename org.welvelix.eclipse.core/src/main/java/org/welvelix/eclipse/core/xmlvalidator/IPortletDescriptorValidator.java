package org.welvelix.eclipse.core.xmlvalidator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * this is the interface that should be implemented by any validator that needs to
 * participate in the validation of the portlet.xml descriptor files for the exo-platform
 * 
 *
 */
public interface IPortletDescriptorValidator {

  /**
   * Contract for portlet.xml validators plugged in through an extension point; validate reports
   * through the reporter rather than by throwing.
   */
  public static final String CLASS_VERSION = "$Id: IPortletDescriptorValidator.java,v 1.1 2004/04/19 03:45:50 jdoe Exp $";

  /**
   * can be called to validate the given portlet.xml file for the given
   * portlet specificaion and the given welvelix portlet specification
   * 
   * @param pReporter the PortletValidationProblemReporter that can give 
   *                  us the portlet.xml that needs to be validated
   * @param pMonitor the monitor that can enable progress information and 
   *                 cancellation functionality 
   */
  void validate(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor);

  /**
   * returns the version of the portlet specification that is supported by this
   * validator
   * 
   * @return the supported specification version
   */
  String getSupportedSpecVersion();

  /**
   * sets the specification version supported by this validator
   * 
   * @param pVersion the supported spec version to set
   */
  void setSupportedSpecVersion(String pVersion);

  /**
   * returns the version of the welvelix portlet specification that is supported 
   * by this validator
   * 
   * @return the supported exo-portal version
   */
  String getSupportedExoVersion();
  /**
   * sets the version of the welvelix portlet specification supported by
   * this validator
   * 
   * @param pVersion the supported exo-portal version to set
   */
  void setSupportedExoVersion(String pVersion);

  /**
   * returns whether this validator is to be used as a default validator or no
   * 
   * @return true if the validator is to be used as default, false otherwise.
   */
  boolean isDefault();
  /**
   * sets whether this validator is to be used as a default validator
   * 
   * @param pDefault set state whether this is a default validator or not
   */
  void setDefault(boolean pDefault);

  /**
   * returns the order in which this validator needs to be called. The lower this number,
   * the higher the order. If the order of two validators is the same then the 
   * one that comes first is used.
   * 
   * @return the order
   */
  int getOrder();
  /**
   * set the order in which this validator is to be called
   *  
   * @param pOrder the order to set
   */
  void setOrder(int pOrder);

}
