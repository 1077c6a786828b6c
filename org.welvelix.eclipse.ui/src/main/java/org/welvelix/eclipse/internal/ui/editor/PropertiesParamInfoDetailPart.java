/*
 * Detail page for a properties parameter: it reuses the shared parameter detail layout with its
 * own section titles, and it shows the parameter's values in tree form.
 */
package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.welvelix.eclipse.core.portal.PortalSettings;

public class PropertiesParamInfoDetailPart extends ParameterInfoDetailPart
{

   public PropertiesParamInfoDetailPart(PortalSettings pPortalSettings)
   {
      super(pPortalSettings, "Properties Parameter", "Parameter Details",
         "Detailed information about the selected parameter");
   }

   @Override
   protected void addValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      addTreeValuesContent(pClient, pToolkit);
   }

}
