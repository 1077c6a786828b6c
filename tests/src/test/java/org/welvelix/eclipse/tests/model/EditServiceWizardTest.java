/*
 * Drives EditServiceWizard through its widgets, using Dialogs for input and Nodes for the model.
 * It checks when a new or edited service's key and type are valid, and that the page edits a
 * working copy. That copy reaches the service only on finish, which also marks the settings dirty
 * and sends one event. Nested parameter wizards opened from the page change only that copy.
 */
package org.welvelix.eclipse.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.model.Dialogs.button;
import static org.welvelix.eclipse.tests.model.Dialogs.error;
import static org.welvelix.eclipse.tests.model.Dialogs.finish;
import static org.welvelix.eclipse.tests.model.Dialogs.finishButton;
import static org.welvelix.eclipse.tests.model.Dialogs.open;
import static org.welvelix.eclipse.tests.model.Dialogs.press;
import static org.welvelix.eclipse.tests.model.Dialogs.pressAndAnswer;
import static org.welvelix.eclipse.tests.model.Dialogs.select;
import static org.welvelix.eclipse.tests.model.Dialogs.text;
import static org.welvelix.eclipse.tests.model.Dialogs.texts;
import static org.welvelix.eclipse.tests.model.Nodes.configuration;
import static org.welvelix.eclipse.tests.model.Nodes.service;
import static org.welvelix.eclipse.tests.model.Nodes.valueParam;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceParameterWizard;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceWizard;
import org.welvelix.eclipse.tests.model.Nodes.Recorder;

/**
 * The service wizard of the Portal Settings editor: the key and type rules, and the working copy
 * its page edits, which reaches the service only on finish.
 */
public class EditServiceWizardTest {

	/**
	 * Shown when the service's identifier, its trimmed key or its type when the key is blank, is
	 * already taken.
	 */
	private static final String CLASH = "There is an existing service configuration that conflicts with this one.";

	/**
	 * A fresh recorder for each test method, since JUnit creates a new instance per method.
	 */
	private final Recorder mRecorder = new Recorder();

	/**
	 * Registers the recorder on the custom configuration, so its add and update events land in
	 * mEvents.
	 */
	private PortalSettings settings(Configuration pCustom) {
		PortalSettings settings = new PortalSettings();
		settings.setCustomPortalConfiguration(pCustom);
		settings.addConfigurationChangedListener(pCustom, mRecorder);
		return settings;
	}

	/**
	 * A new service needs a key or a type, whichever identifies it must not be taken, and it needs
	 * a type; finish adds it trimmed to the configuration and tells the listeners.
	 */
	@Test
	public void aNewServiceNeedsAnIdentifierNotTakenAndATypeAndIsAddedOnFinish() {
		// One service is identified by its key "K", the other has no key and is identified by its
		// type "TypeOnly".
		Configuration config = configuration(service("K", "KImpl"), service(null, "TypeOnly"));
		PortalSettings settings = settings(config);
		EditServiceWizard wizard = new EditServiceWizard(settings, config);
		WizardDialog dialog = open(wizard);
		Shell shell = dialog.getShell();
		assertEquals(EditServiceWizard.ADD_TITLE, shell.getText());
		Button finish = finishButton(dialog);
		assertFalse(finish.isEnabled());

		text(shell, "Key : ").setText("x");
		text(shell, "Key : ").setText("");
		// Key and type both empty give this message before any other check.
		assertEquals("The key and the value can not be empty at the same time.", error(dialog));
		// " K " clashes with "K" once trimmed.
		text(shell, "Key : ").setText(" K ");
		assertEquals(CLASH, error(dialog));
		text(shell, "Key : ").setText("");
		// With no key the type identifies the service, so "TypeOnly" clashes with the keyless
		// service.
		text(shell, "Type : ").setText("TypeOnly");
		assertEquals(CLASH, error(dialog));
		text(shell, "Type : ").setText("");
		text(shell, "Key : ").setText("New");
		// A free key is not enough; the type is still required.
		assertEquals("The type can NOT be empty.", error(dialog));
		assertFalse(finish.isEnabled());
		text(shell, "Type : ").setText(" NewImpl ");
		assertNull(error(dialog));
		assertTrue(finish.isEnabled());

		// Finish closes the shell once the page is valid.
		press(finish);
		assertTrue(shell.isDisposed());
		assertTrue(wizard.isDirty());
		// The key list shows "TypeOnly" for the keyless service, and the new service is appended
		// last.
		assertEquals(Arrays.asList("K", "TypeOnly", "New"), config.getServicesKeys());
		ServiceConfiguration added = (ServiceConfiguration) config.getServiceConfigurations().get(2);
		assertEquals("NewImpl", added.getType());
		assertSame(config, added.getParent());
		assertTrue(settings.isDirty());
		assertEquals(Arrays.asList(Arrays.asList("added", added)), mRecorder.mEvents);
	}

	/**
	 * An edited service may keep its own key, or its type when it has no key, but not take
	 * another's; parameters added, edited or
	 * removed in the page change a working copy, so cancel leaves the service as it was and finish
	 * writes the copy back, a blank key as null; finishing without a change changes nothing.
	 */
	@Test
	public void anEditedServiceChangesOnlyOnFinishAndOnlyWhenSomethingDiffers() {
		ValueParam value = valueParam("v", "1");
		ServiceConfiguration service = service("S", "SImpl", value);
		ServiceConfiguration typed = service(null, "TypeOnly");
		Configuration config = configuration(service, service("Other", "OtherImpl"), typed);
		PortalSettings settings = settings(config);

		// The keyless service may keep its own type, even with spaces around it; cancel then
		// leaves it unchanged.
		WizardDialog dialog = open(new EditServiceWizard(settings, config, typed));
		text(dialog.getShell(), "Type : ").setText(" TypeOnly ");
		assertNull(error(dialog));
		press(button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));

		EditServiceWizard wizard = new EditServiceWizard(settings, config, service);
		dialog = open(wizard);
		assertEquals(EditServiceWizard.EDIT_TITLE, dialog.getShell().getText());
		// Finishing without a change marks neither the wizard nor the settings dirty.
		finish(dialog);
		assertFalse(wizard.isDirty());
		assertFalse(settings.isDirty());

		wizard = new EditServiceWizard(settings, config, service);
		dialog = open(wizard);
		Shell shell = dialog.getShell();
		// "Other" is another service's key.
		text(shell, "Key : ").setText("Other");
		assertEquals(CLASH, error(dialog));
		text(shell, "Key : ").setText("S");
		assertNull(error(dialog));
		// Adds "w" to the working copy through the nested parameter wizard.
		addValueParam(shell, "w", "2");
		// Value rows such as "1" under v allow neither Edit nor Remove; parameter rows allow both.
		select(shell, "1");
		assertFalse(button(shell, "Edit...").isEnabled());
		assertFalse(button(shell, "Remove").isEnabled());
		select(shell, "v");
		assertTrue(button(shell, "Edit...").isEnabled());
		assertTrue(button(shell, "Remove").isEnabled());
		press(button(shell, "Remove"));
		assertEquals("w", texts(shell));
		// Cancel drops the copy, so the service keeps its one parameter with value "1" and no
		// event is sent.
		press(button(shell, IDialogConstants.CANCEL_LABEL));
		assertEquals(Arrays.asList(value), service.getValueParams());
		assertEquals("1", value.getValue());
		assertFalse(settings.isDirty());
		assertTrue(mRecorder.mEvents.isEmpty());

		wizard = new EditServiceWizard(settings, config, service);
		dialog = open(wizard);
		shell = dialog.getShell();
		addValueParam(shell, "w", "2");
		select(shell, "v");
		// Edit... opens the parameter wizard in edit mode; its finish changes the copy, so the
		// service's value is still "1" afterwards.
		assertEquals(EditServiceParameterWizard.EDIT_SERVICE_PARAMETER_TITLE, pressAndAnswer(button(shell, "Edit..."), pWindow -> {
			text(pWindow.getShell(), "Value : ").setText("3");
			finish(pWindow);
		}));
		assertEquals("1", value.getValue());
		// A blank key is written back as null, so the new type "SImpl2" identifies the service.
		text(shell, "Key : ").setText(" ");
		text(shell, "Type : ").setText("SImpl2");
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertNull(service.getKey());
		assertEquals("SImpl2", service.getType());
		assertEquals(Arrays.asList("v", "w"), service.getParametersKeys());
		// The written parameters are read back by position: v now holds "3" and the added w holds
		// "2".
		assertEquals("3", ((ValueParam) service.getValueParams().get(0)).getValue());
		assertEquals("2", ((ValueParam) service.getValueParams().get(1)).getValue());
		assertTrue(settings.isDirty());
		// The whole edit reaches the service as one "updated" event.
		assertEquals(Arrays.asList(Arrays.asList("updated", service)), mRecorder.mEvents);
	}

	/**
	 * Adds a ValueParam through the page's Add ValueParam... button and checks that the nested
	 * wizard uses the add-service-parameter title.
	 */
	private static void addValueParam(Shell pShell, String pName, String pValue) {
		assertEquals(EditServiceParameterWizard.ADD_SERVICE_PARAMETER_TITLE, pressAndAnswer(button(pShell, "Add ValueParam..."), pWindow -> {
			text(pWindow.getShell(), "Name : ").setText(pName);
			text(pWindow.getShell(), "Value : ").setText(pValue);
			finish(pWindow);
		}));
	}
}
