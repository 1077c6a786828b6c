/*
 * Shows a ValuesParam in a detail panel: its value area is the inherited table followed by the
 * appear-in content, and getAppearInValue supplies the appear-in value.
 */
package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;

public class ValuesParamInfoDetailPart extends ParameterInfoDetailPart
{

   public ValuesParamInfoDetailPart(PortalSettings pPortalSettings)
   {
      super(pPortalSettings, "Values Parameter", "Parameter Details",
         "Detailed information about the selected parameter");
   }

   protected void addValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      addTableValuesContent(pClient, pToolkit);
      addAppearInContent(pClient, pToolkit);
   }

   /**
    * Returns null when no parameter is set or when the parameter is not a ValuesParam.
    */
   protected String getAppearInValue()
   {
      if (mParameter != null && mParameter instanceof ValuesParam)
      {
         return ((ValuesParam) mParameter).getAppearIn();
      }
      return null;
   }

}
