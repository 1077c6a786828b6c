package sample.portlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A portlet that greets a name kept in its preferences. The view mode shows the greeting, the
 * edit mode a form that changes the name.
 */
public class GreetingPortlet extends GenericPortlet {

  /**
   * Writes the greeting for the name of the preferences.
   */
  protected void doView(RenderRequest pRequest, RenderResponse pResponse) throws PortletException, IOException {
    // A preference store with no "name" value falls back to "World", so a new portlet shows "Hello
    // World!" just as the edit form below prefills.
    String name = pRequest.getPreferences().getValue("name", "World");
    pResponse.setContentType("text/html");
    PrintWriter writer = pResponse.getWriter();
    writer.println("<p>Hello " + name + "!</p>");
  }

  /**
   * Writes the form that posts a new name to processAction.
   */
  protected void doEdit(RenderRequest pRequest, RenderResponse pResponse) throws PortletException, IOException {
    // The form is prefilled with the stored name and uses the same "World" fallback as the view,
    // so both modes agree on an unset name.
    String name = pRequest.getPreferences().getValue("name", "World");
    // The action URL sends the posted form to processAction before any render, not straight back
    // to doEdit.
    PortletURL actionURL = pResponse.createActionURL();
    pResponse.setContentType("text/html");
    PrintWriter writer = pResponse.getWriter();
    writer.println("<form method=\"post\" action=\"" + actionURL + "\">");
    writer.println("Name: <input type=\"text\" name=\"name\" value=\"" + name + "\"/>");
    writer.println("<input type=\"submit\" value=\"Save\"/>");
    writer.println("</form>");
  }

  /**
   * Stores the posted name and goes back to the view mode.
   */
  public void processAction(ActionRequest pRequest, ActionResponse pResponse) throws PortletException, IOException {
    PortletPreferences preferences = pRequest.getPreferences();
    preferences.setValue("name", pRequest.getParameter("name"));
    // setValue changes only the in-memory preferences, and store writes them; the portlet API
    // allows store only while an action request is processed.
    preferences.store();
    // Switching to VIEW makes the next render show the greeting with the new name instead of the
    // form again.
    pResponse.setPortletMode(PortletMode.VIEW);
  }
}
