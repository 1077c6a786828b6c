package org.welvelix.eclipse.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.model.Dialogs.button;
import static org.welvelix.eclipse.tests.model.Dialogs.error;
import static org.welvelix.eclipse.tests.model.Dialogs.finish;
import static org.welvelix.eclipse.tests.model.Dialogs.press;
import static org.welvelix.eclipse.tests.model.Dialogs.pressAndAnswer;
import static org.welvelix.eclipse.tests.model.Dialogs.rows;
import static org.welvelix.eclipse.tests.model.Dialogs.select;
import static org.welvelix.eclipse.tests.model.Dialogs.text;
import static org.welvelix.eclipse.tests.model.Dialogs.texts;
import static org.welvelix.eclipse.tests.model.Nodes.configuration;
import static org.welvelix.eclipse.tests.model.Nodes.objectParam;
import static org.welvelix.eclipse.tests.model.Nodes.property;
import static org.welvelix.eclipse.tests.model.Nodes.service;
import static org.welvelix.eclipse.tests.model.Nodes.valueParam;
import static org.welvelix.eclipse.tests.model.Nodes.valuesParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.After;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.internal.ui.editor.ParametersDisplayHelper;
import org.welvelix.eclipse.internal.ui.editor.ServicesSection;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceParameterWizard;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceWizard;

/**
 * The services section of the Portal Settings editor: what a read-only section or configuration
 * refuses, which buttons a selection offers, and how a change reaches the settings.
 */
public class ServicesSectionTest {

	/**
	 * Button labels as shown, used to find the buttons by their text; the read-only test walks all
	 * four.
	 */
	private static final String[] BUTTONS = { "Edit...", "Remove", "Add Service Configuration...", "Add Global Parameter..." };

	/**
	 * Shells opened by section(), disposed after each test so that no window outlives it.
	 */
	private final List mShells = new ArrayList();

	@After
	public void tearDown() {
		for (Iterator iterator = mShells.iterator(); iterator.hasNext();) {
			((Shell) iterator.next()).dispose();
		}
	}

	/**
	 * @return the section's client, which holds its tree and buttons
	 */
	private Composite section(ServicesSection[] pSection, boolean pReadOnly, Configuration pConfig, PortalSettings pSettings) {
		// A child of the workbench shell, so the wizards the buttons open have a parent window.
		Shell shell = new Shell(Dialogs.workbenchShell());
		mShells.add(shell);
		shell.setLayout(new FillLayout());
		ManagedForm form = new ManagedForm(shell);
		form.getForm().getBody().setLayout(new GridLayout());
		// The section goes out through pSection because the tests need it for isStale, refresh and
		// dispose, while the return value is its client.
		pSection[0] = new ServicesSection(pReadOnly, pConfig, pSettings, "Services", "The services", 100, form,
				form.getForm().getBody(), true);
		form.addPart(pSection[0]);
		// As the editor's page does when shown, which leaves the parts no longer stale.
		form.refresh();
		shell.open();
		// The client holds the tree and the buttons that select, button, rows and texts look up.
		return (Composite) pSection[0].getSection().getClient();
	}

	/**
	 * A read-only section, and a section showing a read-only configuration, disable every button
	 * whatever is selected, and pressing one opens nothing and changes nothing.
	 */
	@Test
	public void aReadOnlySectionOrConfigurationOffersNoChange() {
		// Pass 0 makes the section read-only, pass 1 the configuration; each pass has its own
		// settings, so one pass cannot make the other dirty.
		for (int i = 0; i < 2; i++) {
			Configuration config = configuration(service("S", "SImpl", valueParam("v", "1")));
			config.setReadOnly(i == 1);
			PortalSettings settings = new PortalSettings();
			settings.setRootConfiguration(config);
			Composite client = section(new ServicesSection[1], i == 0, config, settings);
			select(client, "S");
			for (int j = 0; j < BUTTONS.length; j++) {
				Button button = button(client, BUTTONS[j]);
				assertFalse(BUTTONS[j], button.isEnabled());
				// A null answer means no window came up, as a disabled button must open nothing.
				assertNull(BUTTONS[j], pressAndAnswer(button, Window::close));
			}
			assertEquals(Arrays.asList("S"), config.getServicesKeys());
			assertEquals(1, ((ServiceConfiguration) config.getServiceConfigurations().get(0)).getValueParams().size());
			assertFalse(settings.isDirty());
		}
	}

	/**
	 * Services and parameters can be edited and removed, sticky parameters only edited, the global
	 * parameters node neither; a removal marks the settings dirty, makes the section stale and
	 * selects the parent, and a disposed section no longer listens.
	 */
	@Test
	public void theSelectionDecidesWhatCanBeEditedOrRemoved() {
		ValueParam value = valueParam("v", "1");
		ServiceConfiguration service = service("S", "SImpl", value);
		GlobalParam global = new GlobalParam();
		global.addChild(valuesParam("g", "x"));
		Configuration config = configuration(global, service);
		// Sticky global parameters can be edited but not removed, as checked on g below.
		config.markGlobalParamsSticky();
		PortalSettings settings = new PortalSettings();
		settings.setCustomPortalConfiguration(config);
		ServicesSection[] section = new ServicesSection[1];
		Composite client = section(section, false, config, settings);
		Button edit = button(client, "Edit...");
		Button remove = button(client, "Remove");
		assertTrue(button(client, "Add Service Configuration...").isEnabled());
		assertTrue(button(client, "Add Global Parameter...").isEnabled());
		assertFalse(edit.isEnabled() || remove.isEnabled());

		// The Global Parameters node offers neither button; pressing Edit anyway shows an error
		// dialog, not a wizard.
		select(client, "Global Parameters");
		assertFalse(edit.isEnabled() || remove.isEnabled());
		assertEquals("Error while trying to edit the selection", pressAndAnswer(edit, Window::close));
		select(client, "g");
		assertTrue(edit.isEnabled());
		assertFalse(remove.isEnabled());
		select(client, "S");
		assertTrue(edit.isEnabled() && remove.isEnabled());
		select(client, "v");
		assertTrue(edit.isEnabled() && remove.isEnabled());

		// Not stale yet because section() refreshed the form; only the removal below makes it
		// stale.
		assertFalse(section[0].isStale());
		// Removes v, still selected; the tree then selects its parent service S.
		press(remove);
		assertTrue(service.getValueParams().isEmpty());
		assertNull(value.getParent());
		assertTrue(settings.isDirty());
		assertTrue(section[0].isStale());
		assertSame(service, ((Tree) rows(client)).getSelection()[0].getData());

		// Refreshed to clear the stale flag, then disposed; the update that follows no longer
		// reaches it, so it stays not stale.
		section[0].refresh();
		section[0].dispose();
		settings.fireConfigurationElementUpdated(service);
		assertFalse(section[0].isStale());
	}

	/**
	 * Without a configuration, Add builds one in memory and gives it to the settings only when the
	 * wizard changed something; Add Global Parameter fills the configuration's first global
	 * parameters node, made on first use, with names not taken there.
	 */
	@Test
	public void addingWithoutAConfigurationMakesOneOnlyOnAChange() {
		PortalSettings settings = new PortalSettings();
		ServicesSection[] section = new ServicesSection[1];
		Composite client = section(section, false, null, settings);
		Button add = button(client, "Add Service Configuration...");
		Button addGlobal = button(client, "Add Global Parameter...");

		// Cancel builds nothing the settings can see: no configuration is set and nothing is
		// dirty.
		assertEquals(EditServiceWizard.ADD_TITLE, pressAndAnswer(add,
				pWindow -> press(button(pWindow.getShell(), IDialogConstants.CANCEL_LABEL))));
		assertNull(settings.getCustomPortalConfiguration());
		assertFalse(settings.isDirty());

		// Finishing the wizard is the change that hands the new configuration to the settings.
		pressAndAnswer(add, pWindow -> {
			text(pWindow.getShell(), "Key : ").setText("S");
			text(pWindow.getShell(), "Type : ").setText("SImpl");
			finish(pWindow);
		});
		Configuration config = settings.getCustomPortalConfiguration();
		assertEquals(Arrays.asList("S"), config.getServicesKeys());
		assertTrue(settings.isDirty());
		assertTrue(section[0].isStale());
		// The tree shows just the new service.
		assertEquals("S", texts(client));

		assertEquals(EditServiceParameterWizard.ADD_GLOBAL_PARAMETER_TITLE, pressAndAnswer(addGlobal, pWindow -> {
			text(pWindow.getShell(), "Name : ").setText("g");
			finish(pWindow);
		}));
		// The name g is now taken in the global parameters node, so the wizard shows an error and
		// stays open until h is typed.
		pressAndAnswer(addGlobal, pWindow -> {
			text(pWindow.getShell(), "Name : ").setText("g");
			assertEquals("There is an existing parameter with the same name.", error((WizardDialog) pWindow));
			text(pWindow.getShell(), "Name : ").setText("h");
			finish(pWindow);
		});
		// Both parameters went into the one global parameters node the first add made.
		assertEquals(1, config.getGlobalParam().size());
		assertEquals(Arrays.asList("g", "h"), ((GlobalParam) config.getGlobalParam().get(0)).getParametersKeys());
	}

	/**
	 * The form text of a service's object parameters shows names and values holding markup
	 * characters, such as a connection URL with several query arguments, as they are.
	 */
	@Test
	public void parametersFormTextKeepsMarkupCharactersAsText() throws Exception {
		// Both < and & would break the form text unless written so it still parses as XML; parsing
		// it back shows they come out as the same characters.
		String markup = ParametersDisplayHelper.formattedParameters(service("db", "DbImpl",
				objectParam("<pool>", "Pool", property("url", "jdbc:h2:mem:a?user=sa&password=x"))));
		String text = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(markup))).getDocumentElement().getTextContent();
		assertTrue(text, text.contains("Name: <pool>"));
		assertTrue(text, text.contains("Value: jdbc:h2:mem:a?user=sa&password=x"));
	}
}
