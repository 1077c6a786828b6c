package sample.portlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A portlet that shows a greeting in its view mode.
 */
public class HelloWorldPortlet extends GenericPortlet {

  /**
   * Writes the greeting as an HTML fragment.
   */
  protected void doView(RenderRequest pRequest, RenderResponse pResponse) throws PortletException, IOException {
    // The content type is set before getWriter, because the portlet API expects a content type
    // before a writer is obtained.
    pResponse.setContentType("text/html");
    PrintWriter writer = pResponse.getWriter();
    writer.println("<p>Hello World!</p>");
  }
}
