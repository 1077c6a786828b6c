/*
 * Shows a ValueParam in a detail panel: below the inherited parameter details it adds one
 * read-only, multi-line, wrapping text field and fills it on every update. The value is shown with
 * backslashes escaped; a null value, or a parameter that is not a ValueParam, leaves the field
 * empty.
 */
package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class ValueParamInfoDetailPart extends ParameterInfoDetailPart
{

   private Text mValue = null;

   public ValueParamInfoDetailPart(PortalSettings pPortalSettings)
   {
      super(pPortalSettings, "Value Parameter", "Parameter Details",
         "Detailed information about the selected parameter");
   }

   protected void addValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      createLabel("Value:", pClient, pToolkit);
      mValue = pToolkit.createText(pClient, "", SWT.LEFT | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 1;
      mValue.setLayoutData(gd);
      // Gives the multi-line field a height hint of 40 pixels.
      UICompositeUtil.setHeightHint(mValue, 40);
   }

   protected void update()
   {
      // The inherited fields are updated first; mParameter is read only after that call.
      super.update();

      // Both a missing parameter and one of another type clear the field, so it never keeps text
      // from an earlier selection.
      if (mParameter != null && mParameter instanceof ValueParam)
      {
         ValueParam valueParam = (ValueParam) mParameter;
         mValue.setText(UICompositeUtil.escapeBackslash(UICompositeUtil.emptyIfNull(valueParam
            .getValue())));
      } else
      {
         mValue.setText("");
      }
   }
}
