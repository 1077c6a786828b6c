/*
 * Single-page JFace wizard that adds or edits a service configuration. The two public constructors
 * choose the mode: add without a service configuration, or edit with one. addPages then builds one
 * EditServicePage for that mode. performFinish has the page write its edits and returns true so
 * the wizard closes. isDirty reports the page's dirty flag.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

public class EditServiceWizard extends Wizard {

  /**
   * Mode constants, with the same values as the ADD_MODE and EDIT_MODE of the pages.
   */
  public static int ADD_MODE = 0;

  public static int EDIT_MODE = 1;

  public final static String ADD_TITLE = "Add a new eXo Platform service configuration";
  public final static String EDIT_TITLE = "Edit an eXo Platform service configuration";

  // ------------------------------------------------------------------------

  private PortalSettings mPortalSettings;

  private Configuration mConfiguration;

  private ServiceConfiguration mServiceConfiguration;

  /**
   * Defaults to add; the private constructor always overwrites it with the mode passed in.
   */
  private int mMode = ADD_MODE;

  private EditServicePage mServicePage;

  public EditServiceWizard(PortalSettings portalSettings, Configuration configuration) {
    this(ADD_MODE, portalSettings, configuration, null);
  }

  public EditServiceWizard(PortalSettings portalSettings, //
                           Configuration configuration,
                           ServiceConfiguration serviceConfiguration) {
    this(EDIT_MODE, portalSettings, configuration, serviceConfiguration);
  }

  private EditServiceWizard(int mode,
                            PortalSettings portalSettings,
                            Configuration configuration,
                            ServiceConfiguration serviceConfiguration) {

    mPortalSettings = portalSettings;
    mConfiguration = configuration;
    mServiceConfiguration = serviceConfiguration;
    mMode = mode;

    setWindowTitle(mMode == ADD_MODE ? ADD_TITLE : EDIT_TITLE);
    setNeedsProgressMonitor(false);
    // addPages adds only one page, so the Back and Next buttons are not forced to show.
    setForcePreviousAndNextButtons(false);

    setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_EXO_SERVICES);

  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages
   */
  @Override
  public void addPages() {
    super.addPages();

    if (mMode == EDIT_MODE) {
      // Edit mode passes the existing service configuration to the page, while add mode gives the
      // page only the portal settings and the target configuration.
      mServicePage = new EditServicePage(mPortalSettings, mConfiguration, mServiceConfiguration);
    } else {
      mServicePage = new EditServicePage(mPortalSettings, mConfiguration);
    }
    addPage(mServicePage);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#performFinish
   */
  public boolean performFinish() {
    // The page writes its edits into the model before true lets the wizard close.
    mServicePage.finish();

    return true;
  }

  public boolean isDirty() {
    // Depends on mServicePage, which exists only after addPages has run.
    return mServicePage.isDirty();
  }
}
