package org.welvelix.eclipse.internal.ui.sample;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * <b>Function : </b>SampleWebappContentProvider gives the sample projects of one kind as the entries of
 * the sample list, whatever the viewer's input.
 */
public class SampleWebappContentProvider implements IStructuredContentProvider {

  /** ************** ATTRIBUTE *********************** */
  private String mKind;// The kind of the listed sample projects

  /** ***************** METHOD ************************ */

  public SampleWebappContentProvider(String pKind) {
    // The kind is matched exactly against each contribution's kind attribute. A null kind makes
    // every getElements call throw.
    mKind = pKind;
  }

  /**
   * Returns the sample projects of this provider's kind.
   */
  public Object[] getElements(Object pInputElement) {
    // The viewer's input is ignored, and the list is read again from the extension registry on
    // each call.
    return SampleWebappInitializer.getSampleWebappProjects(mKind);
  }
}
