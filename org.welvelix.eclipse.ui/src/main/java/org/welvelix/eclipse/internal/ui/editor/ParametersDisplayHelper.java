package org.welvelix.eclipse.internal.ui.editor;

import java.util.Iterator;
import java.util.List;

import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This helps to arranges html for parameters display.
 */
public class ParametersDisplayHelper
{
   /**
    * Format the object parameters of the given service configuration as form text.
    * @param pConfig ServiceConfiguration
    * @return String
    */
   public static String formattedParameters(ServiceConfiguration pConfig)
   {
      if (pConfig == null)
      {
         // With no configuration this is still well-formed empty form text.
         return "<form></form>";
      }
      StringBuffer sb = new StringBuffer();
      sb.append("<form><p>");
      List objParams = pConfig.getObjectParams();
      if ( (objParams != null) && (objParams.size() > 0) )
      {
         for (Iterator iterator = objParams.iterator(); iterator.hasNext();)
         {
            sb.append(formattedObjectParam((ObjectParam)iterator.next()));
            // Each parameter is followed by an image paragraph; the "image" key must be registered
            // on the form text that shows this markup.
            sb.append("<br/></p><p><img href=\"image\"/></p><p><br/>");
         }
      }
      // This closes the paragraph opened above, including the one left open after the last
      // parameter.
      sb.append("</p></form>");
      return sb.toString();
   }
   
   /**
    * Format object parameter.
    * @param pParam ObjectParam
    * @return String
    */
   public static String formattedObjectParam(ObjectParam pParam)
   {
      if (pParam == null)
      {
         return "";
      }
      StringBuffer sb = new StringBuffer();
      sb.append(formattedParam(pParam));
      
      //Type.
      sb.append("<b>Type:</b> ");
      sb.append("Object Parameter");
      // The type is always shown as "Object Parameter", whatever type the parameter declares.
      sb.append("<br/><br/> <br/>");
      
      List properties = pParam.getProperties();
      if ( (properties != null) && (properties.size() > 0) )
      {
         for (Iterator iterator = properties.iterator(); iterator.hasNext();)
         {
            sb.append(formattedProperty((Property)iterator.next()));
         }
      }
      return sb.toString();
   }
   
   /**
    * Format general parameter content.
    * @param pParam Parameter
    * @return String
    */
   public static String formattedParam(Parameter pParam)
   {
      if (pParam == null)
      {
         return "";
      }
      StringBuffer sb = new StringBuffer();
      //Name
      sb.append("<b>Name:</b> ");
      // Names and values go in with their markup characters escaped, so they show as text.
      sb.append( escape(pParam.getName()) );
      sb.append("<br/>");

      //Description.
      sb.append("<b>Description:</b> ");
      sb.append( escape(pParam.getDescription()) );
      sb.append("<br/>");
      return sb.toString();
   }
   
   /**
    * Format property node.
    * @param pParam Property
    * @return String
    */
   public static String formattedProperty(Property pParam)
   {
      if (pParam == null)
      {
         return "";
      }
      StringBuffer sb = new StringBuffer();
      //Key.
      sb.append("<b>Key:</b> ");
      sb.append( escape(pParam.getName()) );
      sb.append("<br/>");

      //Value.
      sb.append("<b>Value:</b> ");
      sb.append( escape(pParam.getValue()) );
      // The trailing blank line separates consecutive properties.
      sb.append("<br/> <br/>");
      
      return sb.toString();
   }

   /**
    * Escape the markup characters of a name or value for form text.
    * @param pText String, may be null
    * @return String, "" for null
    */
   private static String escape(String pText)
   {
      String text = UICompositeUtil.emptyIfNull(pText);
      text = text.replaceAll("&", "&amp;");
      text = text.replaceAll("<", "&lt;");
      return text.replaceAll(">", "&gt;");
   }
}
