package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * A custom details page to represent Object Parameters.
 * @see ParameterInfoDetailPart
 */
public class ObjectParamInfoDetailPart extends ParameterInfoDetailPart
{
   /** Type. */
   private Text mType = null;

   /**
    * Construct ObjectParamInfoDetailPart for such part to function.
    * @param pPortalSettings PortalSettings
    */
   public ObjectParamInfoDetailPart(PortalSettings pPortalSettings)
   {
      // "Object Parameter" becomes the type title at the top of the page.
      super(pPortalSettings, "Object Parameter", "Parameter Details", "Detailed information about the selected parameter");
   }
   
   /**
    * Add any extra content in addition to what has been provided in the parent.
    * @param pClient Composite
    * @param pToolkit FormToolkit
    */
   protected void addExtraContent(Composite pClient, FormToolkit pToolkit)
   {
      // The parent adds nothing by default; calling it keeps any fields a parent adds ahead of the
      // type field.
      super.addExtraContent(pClient, pToolkit);
      
      //Add type field
      createLabel("Type:", pClient, pToolkit);
      
      // The field takes one cell of the two-column grid, next to the "Type:" label.
      mType = pToolkit.createText(pClient, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.LEFT);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 1;
      mType.setLayoutData(gd);
   }

   /**
    * Implemented for ObjectParam input type.
    * @see ParameterInfoDetailPart#addValuesContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
    */
   protected void addValuesContent(Composite pClient, FormToolkit pToolkit)
   {
      // Object parameters show their values in a tree.
      addTreeValuesContent(pClient, pToolkit);
   }
   
   /**
    * Implemented such that type field will be populated accordingly.
    * @see ParameterInfoDetailPart#update()
    */
   protected void update()
   {
      super.update();
      // For any other parameter kind the type field is cleared rather than left with the previous
      // selection's type.
      if ( (mParameter != null) &&
           (mParameter instanceof ObjectParam) )
      {
         ObjectParam objectParam = (ObjectParam)mParameter;
         mType.setText( UICompositeUtil.emptyIfNull(objectParam.getType()) );
      }
      else
      {
        mType.setText("");
      }
   }
}
