/*
 * Read-only details page that shows the key, type and origin text of the service configuration
 * selected in the master sections. When the selection changes, it moves its change listener from
 * the old entry's configuration to the new one's and redraws the text fields. When that
 * configuration changes, the part only marks itself stale, and the later refresh re-reads the
 * fields. The listener is removed when the selection clears and when the part is disposed.
 */
package org.welvelix.eclipse.internal.ui.editor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.portal.IPortalSettingsConfigurationChangedListener;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class ServiceInfoDetailPart extends AbstractFormPart implements IDetailsPage,
   IPortalSettingsConfigurationChangedListener
{

   private ServiceConfiguration mServiceConfig = null;

   private PortalSettings mPortalSettings = null;

   private Text mKey = null;

   private Text mType = null;

   private Text mAppearIn = null;

   private Label mAppearInLabel = null;

   /**
    * Cache of images keyed by ImageDescriptor, so each descriptor is turned into an SWT image
    * once; the images are disposed with the client composite.
    */
   private Map mImages = new HashMap();

   public ServiceInfoDetailPart(PortalSettings pPortalSettings)
   {
      mPortalSettings = pPortalSettings;
   }

   protected void populateSectionTitle(Section pSection)
   {
      pSection.setText("Service Configuration Details");
      pSection.setDescription("Detailed information about the selected service configuration entry");
   }

   public void createContents(Composite pParent)
   {
      GridLayout layout = new GridLayout();
      FormToolkit toolkit = getManagedForm().getToolkit();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      pParent.setLayout(layout);
      // TWISTIE lets the user collapse the section, and EXPANDED makes it open by default.
      Section section =
         toolkit.createSection(pParent, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
      section.clientVerticalSpacing = 4;
      section.marginHeight = 5;
      section.marginWidth = 5;
      populateSectionTitle(section);
      GridData td = new GridData(GridData.FILL_BOTH);
      section.setLayoutData(td);
      Composite client = toolkit.createComposite(section);
      layout = new GridLayout();
      layout.marginHeight = 2;
      layout.marginWidth = 2;
      layout.numColumns = 2;
      client.setLayout(layout);
      td = new GridData(GridData.FILL_BOTH);
      client.setLayoutData(td);
      populateClientContent(client, toolkit);
      toolkit.paintBordersFor(client);
      section.setClient(client);
   }

   protected void populateClientContent(Composite pClient, FormToolkit pToolkit)
   {
      // SWT images are not garbage collected, so they are released when the client composite is
      // disposed.
      pClient.addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent pEvent)
         {
            disposeImages();
         }
      });

      Label label = pToolkit.createLabel(pClient, "Key: ");
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      // Read-only fields still let the user select and copy the text.
      mKey = pToolkit.createText(pClient, "", SWT.LEFT | SWT.READ_ONLY);
      GridData td = new GridData(GridData.FILL_HORIZONTAL);
      mKey.setLayoutData(td);

      label = pToolkit.createLabel(pClient, "Type: ");
      label.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      mType = pToolkit.createText(pClient, "", SWT.LEFT | SWT.READ_ONLY);
      td = new GridData(GridData.FILL_HORIZONTAL);
      mType.setLayoutData(td);

      // The spacer spans both grid columns, so the origin label starts on a fresh row.
      UICompositeUtil.createFormGridSpacer(pToolkit, pClient, 2);

      mAppearInLabel = pToolkit.createLabel(pClient, "This service configuration originally appeared in: ");
      mAppearInLabel.setForeground(pToolkit.getColors().getColor(IFormColors.TITLE));
      td = new GridData(GridData.FILL_HORIZONTAL);
      td.horizontalSpan = 2;
      mAppearInLabel.setLayoutData(td);

      mAppearIn =
         pToolkit.createText(pClient, "", SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.LEFT);
      td = new GridData(GridData.FILL_HORIZONTAL);
      td.horizontalSpan = 2;
      mAppearIn.setLayoutData(td);
      // A fixed 50-pixel height keeps the wrapping multi-line field from growing with long origin
      // text.
      UICompositeUtil.setHeightHint(mAppearIn, 50);
   }

   /**
    * Only a single-element structured selection sets a current entry; an empty, multiple or
    * non-structured selection clears the fields and drops the listener.
    */
   public void selectionChanged(IFormPart part, ISelection pSelection)
   {
      if (pSelection instanceof IStructuredSelection)
      {
         IStructuredSelection ssel = (IStructuredSelection) pSelection;
         if (ssel.size() == 1)
         {
            // The cast relies on this page being registered only for ServiceConfiguration.
            ServiceConfiguration newConfig = (ServiceConfiguration) ssel.getFirstElement();
            // Re-registering only when the entry differs avoids churn when the same entry is
            // selected again; the old listener is removed before adding one for the configuration
            // that owns the new entry.
            if (newConfig != mServiceConfig)
            {
               // Changed to a different service config, clean up the listeners
               mPortalSettings.removeConfigurationChangedListener(this);
               Configuration config = PortalSettings.findConfiguration(newConfig);
               mPortalSettings.addConfigurationChangedListener(config, this);
            }

            mServiceConfig = newConfig;
         }
         else
         {
            mServiceConfig = null;
            mPortalSettings.removeConfigurationChangedListener(this);
         }
      }
      else
      {
         mServiceConfig = null;
         mPortalSettings.removeConfigurationChangedListener(this);
      }

      // Fields are redrawn after every selection event, including the cases that clear them.
      update();
   }

   protected void update()
   {
      // With no current entry, all three fields are blanked so stale values from a previous
      // selection are not shown.
      if (mServiceConfig == null)
      {
         mKey.setText("");
         mType.setText("");
         mAppearIn.setText("");
         return;
      }

      // Null model values are shown as empty text, since SWT Text.setText rejects null.
      mKey.setText(UICompositeUtil.emptyIfNull(mServiceConfig.getKey()));
      mType.setText(UICompositeUtil.emptyIfNull(mServiceConfig.getType()));
      mAppearIn.setText(UICompositeUtil.emptyIfNull(mServiceConfig.getAppearIn()));
   }

   private Image getImage(ImageDescriptor pDesc)
   {
      // A descriptor seen before returns the same Image instance, so a descriptor used twice
      // creates only one image.
      Image image = (Image) mImages.get(pDesc);
      if (image == null)
      {
         image = pDesc.createImage();
         mImages.put(pDesc, image);
      }
      return image;
   }

   private void disposeImages()
   {
      // Images that something else has already disposed are skipped; the map is cleared so the
      // cache can be refilled.
      Collection collection = mImages.values();
      Iterator iterator = collection.iterator();
      while (iterator.hasNext())
      {
         Image image = (Image) iterator.next();
         if (!image.isDisposed())
            image.dispose();
      }
      mImages.clear();
   }

   @Override
   public void dispose()
   {
      // Also unhooks from the settings so that change events no longer reach a disposed part.
      super.dispose();
      if (mPortalSettings != null)
         mPortalSettings.removeConfigurationChangedListener(this);
   }

   @Override
   public void refresh()
   {
      // Called by the managed form after markStale; re-reads the current entry into the fields.
      super.refresh();
      update();
   }

   public void ConfigurationElementRemoved(Object pParent, Object pChild)
   {
      // Any structural change is handled the same way: the part is marked stale and updates on the
      // next refresh, not immediately.
      markStale();
   }

   public void ConfigurationElementAdded(Object pChild)
   {
      markStale();
   }

   public void ConfigurationElementUpdated(Object pElement)
   {
      markStale();
   }

}
