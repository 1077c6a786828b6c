/*
 * Builds the master/details layout of the portal services editor page. The master side stacks
 * three ServicesSection parts in one grid column: one for the custom portal configuration and two,
 * titled as read-only, for the root and portal session configurations. Each part is added to the
 * managed form, so the form drives its commit, refresh and dispose. The details side maps model
 * classes to detail pages, so MasterDetailsBlock shows the page that matches the class of the
 * selected element. Every part and page shares the one PortalSettings passed to the constructor.
 */
package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;

public class PortalServicesBlock extends MasterDetailsBlock
{

   /**
    * Model shared by every section and detail page this block creates; it is captured once and
    * never replaced.
    */
   private PortalSettings mPortalSettings;

   public PortalServicesBlock(PortalSettings pPortalSettings)
   {
      mPortalSettings = pPortalSettings;
   }

   @Override
   protected void createMasterPart(IManagedForm pManagedForm, Composite pParent)
   {
      FormToolkit toolkit = pManagedForm.getToolkit();

      Composite client = toolkit.createComposite(pParent);
      // Zero margins and one column make the three sections fill the width one below another, with
      // spacing coming only from each section's own 5-pixel margins set below.
      GridLayout glayout = new GridLayout();
      glayout.marginHeight = 0;
      glayout.marginWidth = 0;
      glayout.numColumns = 1;
      client.setLayout(glayout);

      ServicesSection portalServices =
         new ServicesSection(false, mPortalSettings.getCustomPortalConfiguration(), mPortalSettings,
            "Portal Container Services", "The following is a collection of all service configuration entries associated with the portal container", 400, pManagedForm,
            client, true);
      // Registering the part lets the managed form include it in dirty tracking, commit and
      // selection events that reach the details part.
      pManagedForm.addPart(portalServices);

      // Margins are set on the Section that the part created, after construction, so they apply to
      // the widget actually shown.
      Section sc = portalServices.getSection();
      sc.marginWidth = 5;
      sc.marginHeight = 5;

      ServicesSection rootServices =
         new ServicesSection(true, mPortalSettings.getRootConfiguration(), mPortalSettings,
            "Root Container Services (Read Only)",
            "The following is a collection of all service configuration entries associated with the root container. Note: you can not add, edit, or remove any of these services.",
            100, pManagedForm, client, false);
      pManagedForm.addPart(rootServices);

      sc = rootServices.getSection();
      sc.marginWidth = 5;
      sc.marginHeight = 5;

      ServicesSection sessionServices =
         new ServicesSection(true, mPortalSettings.getPortalSessionConfiguration(), mPortalSettings,
            "Portal Session Container Services (Read Only)",
            "The following is a collection of all service configuration entries associated with the portal session container. Note: you can not add, edit, or remove any of these services.",
            100, pManagedForm, client, false);
      pManagedForm.addPart(sessionServices);

      sc = sessionServices.getSection();
      sc.marginWidth = 5;
      sc.marginHeight = 5;
   }

   /**
    * The block adds no toolbar actions.
    */
   @Override
   protected void createToolBarActions(IManagedForm pManagedForm)
   {
   }

   @Override
   protected void registerPages(DetailsPart pDetailsPart)
   {
      // Pages are keyed by exact model class, so a selected ServiceConfiguration shows the service
      // page and each parameter kind shows its own page; each page gets the same settings so it
      // can listen for changes.
      pDetailsPart.registerPage(ServiceConfiguration.class, new ServiceInfoDetailPart(mPortalSettings));
      pDetailsPart.registerPage(ObjectParam.class, new ObjectParamInfoDetailPart(mPortalSettings));
      pDetailsPart.registerPage(PropertiesParam.class, new PropertiesParamInfoDetailPart(mPortalSettings));
      pDetailsPart.registerPage(ValuesParam.class, new ValuesParamInfoDetailPart(mPortalSettings));
      pDetailsPart.registerPage(ValueParam.class, new ValueParamInfoDetailPart(mPortalSettings));
   }

}
