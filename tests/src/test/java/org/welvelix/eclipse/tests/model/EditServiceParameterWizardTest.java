/*
 * Drives the parameter wizards, the property wizard and the value dialog through their real
 * widgets, and checks the model nodes afterwards. The Dialogs helpers open a window, type into
 * labelled texts, press buttons and read the page error, while Nodes builds the model. Each test
 * builds a fresh configuration and wraps it in a PortalSettings whose listener is the Recorder.
 * Every check follows one path: a wizard edits its page fields, validation sets the error and the
 * Finish state, and finish writes to the node, marks the settings dirty and fires one event.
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
import static org.welvelix.eclipse.tests.model.Dialogs.selectRow;
import static org.welvelix.eclipse.tests.model.Dialogs.text;
import static org.welvelix.eclipse.tests.model.Dialogs.texts;
import static org.welvelix.eclipse.tests.model.Nodes.configuration;
import static org.welvelix.eclipse.tests.model.Nodes.objectParam;
import static org.welvelix.eclipse.tests.model.Nodes.propertiesParam;
import static org.welvelix.eclipse.tests.model.Nodes.property;
import static org.welvelix.eclipse.tests.model.Nodes.service;
import static org.welvelix.eclipse.tests.model.Nodes.valueParam;
import static org.welvelix.eclipse.tests.model.Nodes.valuesParam;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.internal.ui.wizard.EditParameterPropertyValueWizard;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceParameterWizard;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceValuesParamPage;
import org.welvelix.eclipse.tests.model.Nodes.Recorder;
import org.welvelix.eclipse.ui.dialog.EditValueHolderDialog;

/**
 * The parameter wizards of the Portal Settings editor for each kind of parameter, the property
 * wizard and the value dialog: the name rules, the copies they edit, and when they change the
 * model.
 */
public class EditServiceParameterWizardTest {

	/**
	 * The exact messages the pages show, compared word for word with error(dialog), so a change of
	 * wording in the pages breaks these tests.
	 */
	private static final String EMPTY_NAME = "The name of the parameter can NOT be empty.";

	private static final String TAKEN_NAME = "There is an existing parameter with the same name.";

	/**
	 * JUnit creates a new instance for each test method, so every test starts with an empty
	 * recorder and mEvents holds only that test's events.
	 */
	private final Recorder mRecorder = new Recorder();

	/**
	 * Makes the configuration the custom one of new settings and registers the recorder on it, so
	 * added and updated events for that configuration land in mEvents.
	 */
	private PortalSettings settings(Configuration pCustom) {
		PortalSettings settings = new PortalSettings();
		settings.setCustomPortalConfiguration(pCustom);
		settings.addConfigurationChangedListener(pCustom, mRecorder);
		return settings;
	}

	/**
	 * A new parameter needs a trimmed name that no parameter of the service has, of whatever kind;
	 * finish adds it, trimmed, to the service and tells the listeners, cancel adds nothing, and a
	 * kind the wizard does not know gets no page and changes nothing.
	 */
	@Test
	public void aNewParameterNeedsANameNoSiblingHasAndIsAddedOnFinish() {
		// Four siblings of four different kinds, so the clash at " d " shows that the name of an
		// ObjectParam also blocks a new ValueParam.
		ServiceConfiguration service = service("S", "SImpl", valueParam("a", "1"), valuesParam("b"),
				propertiesParam("c"), objectParam("d", "D"));
		PortalSettings settings = settings(configuration(service));

		EditServiceParameterWizard wizard = new EditServiceParameterWizard(ValueParam.class, settings, service);
		WizardDialog dialog = open(wizard);
		Shell shell = dialog.getShell();
		assertEquals(EditServiceParameterWizard.ADD_SERVICE_PARAMETER_TITLE, shell.getText());
		// In add mode Finish stays disabled until a valid name has been typed.
		assertFalse(finishButton(dialog).isEnabled());
		// The name is first set to a non-empty value and then to a blank one, so the empty-name
		// message is checked after an edit rather than on the initial state.
		text(shell, "Name : ").setText("x");
		text(shell, "Name : ").setText(" ");
		assertEquals(EMPTY_NAME, error(dialog));
		// " d " only equals "d" once trimmed, so this shows that the name is trimmed before the
		// sibling check.
		text(shell, "Name : ").setText(" d ");
		assertEquals(TAKEN_NAME, error(dialog));
		assertFalse(finishButton(dialog).isEnabled());
		text(shell, "Name : ").setText(" e ");
		text(shell, "Description : ").setText(" about e ");
		text(shell, "Value : ").setText(" 5 ");
		assertNull(error(dialog));
		finish(dialog);
		assertTrue(wizard.isDirty());
		// The new ValueParam sits at index 1, right after "a"; the key order checked at the end,
		// a, e, b, c, d, shows it is placed with the other ValueParam, not after the last sibling.
		ValueParam added = (ValueParam) service.getValueParams().get(1);
		// Joining the fields with "|" checks all three trimmed values at once: " e ", " about e "
		// and " 5 " become "e|about e|5".
		assertEquals("e|about e|5", added.getName() + "|" + added.getDescription() + "|" + added.getValue());
		assertSame(service, added.getParent());
		assertTrue(settings.isDirty());
		// Exactly one "added" event, carrying the added node itself.
		assertEquals(Arrays.asList(Arrays.asList("added", added)), mRecorder.mEvents);

		// GlobalParam is a kind the wizard has no page for: the dialog has no current page.
		wizard = new EditServiceParameterWizard(GlobalParam.class, settings, service);
		dialog = open(wizard);
		assertNull(dialog.getCurrentPage());
		// performFinish is called on the wizard directly; it returns true and leaves isDirty
		// false.
		assertTrue(wizard.performFinish());
		assertFalse(wizard.isDirty());
		// The dialog is closed explicitly because finishing went through the wizard and not
		// through the dialog.
		dialog.close();

		wizard = new EditServiceParameterWizard(ValueParam.class, settings, service);
		dialog = open(wizard);
		text(dialog.getShell(), "Name : ").setText("f");
		// Cancel after a valid name was typed must add nothing.
		press(button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertFalse(wizard.isDirty());
		// Only "e" was added across the three wizards; the cancelled "f" and the GlobalParam run
		// left no key.
		assertEquals(Arrays.asList("a", "e", "b", "c", "d"), service.getParametersKeys());
	}

	/**
	 * An edited parameter may keep its own name but not take a sibling's; fields that differ only
	 * by surrounding spaces are no change, and only a real change marks the settings and tells the
	 * listeners.
	 */
	@Test
	public void anEditedParameterChangesOnlyWhenATrimmedFieldDiffers() {
		ValueParam value = valueParam("a", "1");
		// A description is set so that the " d " typed later equals an existing field only after
		// trimming.
		value.setDescription("d");
		ServiceConfiguration service = service("S", "SImpl", value, valuesParam("b"));
		PortalSettings settings = settings(configuration(service));

		// The two-argument constructor edits an existing node; Finish is enabled at once because
		// the current name is already valid.
		EditServiceParameterWizard wizard = new EditServiceParameterWizard(settings, value);
		WizardDialog dialog = open(wizard);
		Shell shell = dialog.getShell();
		assertEquals(EditServiceParameterWizard.EDIT_SERVICE_PARAMETER_TITLE, shell.getText());
		assertTrue(finishButton(dialog).isEnabled());
		// "b" is the sibling ValuesParam's name.
		text(shell, "Name : ").setText("b");
		assertEquals(TAKEN_NAME, error(dialog));
		// The node's own name with spaces around it is accepted, so the own-name exception also
		// holds after trimming.
		text(shell, "Name : ").setText(" a ");
		assertNull(error(dialog));
		text(shell, "Description : ").setText(" d ");
		text(shell, "Value : ").setText(" 1 ");
		// All three fields equal the model once trimmed, so finish marks neither the wizard nor
		// the settings dirty and sends no event.
		finish(dialog);
		assertFalse(wizard.isDirty());
		assertFalse(settings.isDirty());
		assertTrue(mRecorder.mEvents.isEmpty());

		// A new wizard on the same node; it still sees a, d and 1, since the first finish changed
		// nothing.
		wizard = new EditServiceParameterWizard(settings, value);
		dialog = open(wizard);
		text(dialog.getShell(), "Value : ").setText("2");
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertEquals("a|d|2", value.getName() + "|" + value.getDescription() + "|" + value.getValue());
		assertTrue(settings.isDirty());
		// The "updated" event carries the very node whose fields changed.
		assertEquals(Arrays.asList(Arrays.asList("updated", value)), mRecorder.mEvents);
	}

	/**
	 * A global ValuesParam is sticky, so its name cannot be edited; its values are added, changed,
	 * removed and moved on a copy, Up and Down only where the value can move, and reach the
	 * parameter on finish only. A new global parameter needs a name no other global one has.
	 */
	@Test
	public void aValuesParamIsEditedOnACopyThroughTheValueDialogAndUpAndDown() {
		// Duplicate "a" values are allowed, and the order a, b, a makes each move visible by
		// position.
		ValuesParam values = valuesParam("vs", "a", "b", "a");
		GlobalParam global = new GlobalParam();
		global.addChild(values);
		Configuration config = configuration(global);
		// Marking global params sticky is what makes the name text read-only on the page.
		config.markGlobalParamsSticky();
		PortalSettings settings = settings(config);

		EditServiceParameterWizard wizard = new EditServiceParameterWizard(settings, values);
		WizardDialog dialog = open(wizard);
		Shell shell = dialog.getShell();
		// The global edit title and the global page title follow from the parameter's parent being
		// a GlobalParam.
		assertEquals(EditServiceParameterWizard.EDIT_GLOBAL_PARAMETER_TITLE, shell.getText());
		assertEquals(EditServiceValuesParamPage.TITLE_GLOBAL_EDIT, dialog.getCurrentPage().getTitle());
		assertFalse(text(shell, "Name : ").getEditable());
		Button up = button(shell, "Up");
		Button down = button(shell, "Down");
		// With no row selected, Edit... is disabled.
		assertFalse(button(shell, "Edit...").isEnabled());
		// The first row cannot move up and the last row, row 2, cannot move down; Remove works on
		// any selected row.
		selectRow(shell, 0);
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		assertTrue(button(shell, "Remove").isEnabled());
		selectRow(shell, 2);
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());
		// Up on row 2 swaps it with row 1, turning a,b,a into a,a,b; the selection follows the
		// moved value to the middle, so both Up and Down are enabled.
		press(up);
		assertEquals("a,a,b", texts(shell));
		assertTrue(up.isEnabled() && down.isEnabled());
		// Down moves the still selected middle row back to the end, restoring a,b,a.
		press(down);
		assertEquals("a,b,a", texts(shell));

		// pressAndAnswer returns the title of the window the press opens and lets the callback
		// fill it in and close it; OK here appends "c".
		assertEquals("Add a parameter value", pressAndAnswer(button(shell, "Add..."), pWindow -> {
			text(pWindow.getShell(), "Value :").setText("c");
			press(button(pWindow.getShell(), IDialogConstants.OK_LABEL));
		}));
		// Selecting by text picks the only "b" row, which the Edit... dialog then turns into "B".
		select(shell, "b");
		pressAndAnswer(button(shell, "Edit..."), pWindow -> {
			text(pWindow.getShell(), "Value :").setText("B");
			press(button(pWindow.getShell(), IDialogConstants.OK_LABEL));
		});
		// Row 0 is the first "a"; removing it leaves B, a, c.
		selectRow(shell, 0);
		press(button(shell, "Remove"));
		assertEquals("B,a,c", texts(shell));
		// Moves, adds, edits and removes all changed the page's copy, so the parameter still holds
		// a, b, a before finish.
		assertEquals(Arrays.asList("a", "b", "a"), values.getValues());
		finish(dialog);
		assertEquals(Arrays.asList("B", "a", "c"), values.getValues());
		// All of these changes reach the parameter in one finish, with a single "updated" event.
		assertEquals(Arrays.asList(Arrays.asList("updated", values)), mRecorder.mEvents);

		dialog = open(new EditServiceParameterWizard(settings, values));
		selectRow(dialog.getShell(), 0);
		press(button(dialog.getShell(), "Remove"));
		// Remove followed by cancel drops the copy, so the values stay as the last finish left
		// them.
		press(button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertEquals(Arrays.asList("B", "a", "c"), values.getValues());

		// With ValuesParam.class and the GlobalParam as parent, the wizard adds a new global
		// parameter and checks the name against the other global ones, so "vs" is taken.
		dialog = open(new EditServiceParameterWizard(ValuesParam.class, settings, global));
		shell = dialog.getShell();
		assertEquals(EditServiceParameterWizard.ADD_GLOBAL_PARAMETER_TITLE, shell.getText());
		text(shell, "Name : ").setText("vs");
		assertEquals(TAKEN_NAME, error(dialog));
		text(shell, "Name : ").setText("other");
		finish(dialog);
		assertEquals(Arrays.asList("vs", "other"), global.getParametersKeys());
		// Event 0 came from the earlier finish; event 1 is the add, carrying the new node at index
		// 1 of the init params.
		assertEquals(Arrays.asList("added", global.getInitParams().get(1)), mRecorder.mEvents.get(1));
	}

	/**
	 * A PropertiesParam or ObjectParam edits its properties on a copy through the property wizard;
	 * Remove is offered for a property, not for its value. An ObjectParam also needs a type, checked
	 * after the name, and a changed type alone is a change.
	 */
	@Test
	public void propertiesAndObjectParamsEditTheirPropertiesOnACopy() {
		Property property = property("k", "v");
		PropertiesParam properties = propertiesParam("p", property);
		ObjectParam object = objectParam("o", "O", property("f", "1"));
		ServiceConfiguration service = service("S", "SImpl", properties, object);
		PortalSettings settings = settings(configuration(service));

		// Finishing without touching anything leaves the wizard clean.
		EditServiceParameterWizard wizard = new EditServiceParameterWizard(settings, properties);
		WizardDialog dialog = open(wizard);
		finish(dialog);
		assertFalse(wizard.isDirty());

		wizard = new EditServiceParameterWizard(settings, properties);
		dialog = open(wizard);
		Shell shell = dialog.getShell();
		// The Add... button of a PropertiesParam page opens the property wizard in add mode, whose
		// finish adds k2 to the page's copy.
		assertEquals(EditParameterPropertyValueWizard.ADD_SERVICE_PARAMETER_TITLE, pressAndAnswer(button(shell, "Add..."), pWindow -> {
			text(pWindow.getShell(), "Name : ").setText("k2");
			text(pWindow.getShell(), "Value : ").setText("v2");
			finish(pWindow);
		}));
		// The tree lists each property with its value below it; a value row can be edited but not
		// removed.
		select(shell, "v");
		assertTrue(button(shell, "Edit...").isEnabled());
		assertFalse(button(shell, "Remove").isEnabled());
		select(shell, "k");
		assertTrue(button(shell, "Remove").isEnabled());
		// Removes property k from the copy, leaving only the k2 just added.
		press(button(shell, "Remove"));
		assertEquals("k2", texts(shell));
		// The parameter still holds only the original property object until finish.
		assertEquals(Arrays.asList(property), properties.getProperties());
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertEquals(Arrays.asList("k2"), properties.getPropertiesKeys());
		// The property written on finish carries the value typed in the property wizard.
		assertEquals("v2", ((Property) properties.getProperties().get(0)).getValue());
		assertEquals(Arrays.asList(Arrays.asList("updated", properties)), mRecorder.mEvents);

		// Adds a new ObjectParam to the service, which then needs both a name and a type.
		dialog = open(new EditServiceParameterWizard(ObjectParam.class, settings, service));
		shell = dialog.getShell();
		text(shell, "Name : ").setText("x");
		// Empty name with a type filled in shows the name message, so the name is checked before
		// the type.
		text(shell, "Name : ").setText("");
		text(shell, "Type : ").setText("T");
		assertEquals(EMPTY_NAME, error(dialog));
		text(shell, "Name : ").setText("n");
		// A blank type counts as empty after trimming, and Finish stays disabled.
		text(shell, "Type : ").setText(" ");
		assertEquals("The type of the parameter can NOT be empty.", error(dialog));
		assertFalse(finishButton(dialog).isEnabled());
		text(shell, "Type : ").setText(" T ");
		finish(dialog);
		// The new ObjectParam follows "o" at index 1, with its type trimmed from " T " to "T".
		assertEquals("T", ((ObjectParam) service.getObjectParams().get(1)).getType());

		wizard = new EditServiceParameterWizard(settings, object);
		dialog = open(wizard);
		// Only the type changes; this alone makes the edit dirty, and the property list still
		// holds "f".
		text(dialog.getShell(), "Type : ").setText("O2");
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertEquals("O2", object.getType());
		assertEquals(Arrays.asList("f"), object.getPropertiesKeys());
	}

	/**
	 * A property needs a trimmed name its parameter does not have yet, its own name excepted; a
	 * new property is added to the parameter on finish, an edited one changes in place and only
	 * when a field differs.
	 */
	@Test
	public void aPropertyNeedsANameItsParameterDoesNotHaveYet() {
		Property first = property("k1", "1");
		PropertiesParam param = propertiesParam("p", first, property("k2", "2"));

		// ADD_MODE with no property to edit, so finish appends a new property to param.
		EditParameterPropertyValueWizard wizard = new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.ADD_MODE, null, param, null);
		WizardDialog dialog = open(wizard);
		Shell shell = dialog.getShell();
		// Finish is disabled until a valid name is entered.
		assertFalse(finishButton(dialog).isEnabled());
		text(shell, "Name : ").setText("x");
		text(shell, "Name : ").setText("");
		assertEquals("The name can NOT be empty.", error(dialog));
		text(shell, "Name : ").setText(" k1 ");
		// The property messages differ from the parameter ones; " k1 " clashes once trimmed.
		assertEquals("There is an existing Property with the same name.", error(dialog));
		text(shell, "Name : ").setText("k3");
		text(shell, "Value : ").setText(" 3 ");
		assertNull(error(dialog));
		// The new property is appended after k1 and k2, with its value trimmed to "3" and param as
		// its parent.
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertEquals(Arrays.asList("k1", "k2", "k3"), param.getPropertiesKeys());
		Property added = (Property) param.getProperties().get(2);
		assertEquals("3", added.getValue());
		assertSame(param, added.getParent());

		// EDIT_MODE on first: its own name "k1" is accepted, while "k2" of the sibling clashes.
		wizard = new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.EDIT_MODE, null, param, first);
		dialog = open(wizard);
		shell = dialog.getShell();
		assertEquals(EditParameterPropertyValueWizard.EDIT_SERVICE_PARAMETER_TITLE, shell.getText());
		assertTrue(finishButton(dialog).isEnabled());
		text(shell, "Name : ").setText("k2");
		assertEquals("There is an existing Property with the same name.", error(dialog));
		text(shell, "Name : ").setText("k1");
		// Finishing with the original name and value changes nothing, so the wizard is not dirty.
		finish(dialog);
		assertFalse(wizard.isDirty());

		wizard = new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.EDIT_MODE, null, param, first);
		dialog = open(wizard);
		text(dialog.getShell(), "Value : ").setText("9");
		finish(dialog);
		assertTrue(wizard.isDirty());
		assertEquals("9", first.getValue());
		// The edit changes first in place; the list keeps three properties.
		assertEquals(3, param.getProperties().size());

		// The same name check runs against the properties of an ObjectParam.
		ObjectParam object = objectParam("o", "O", property("f", "1"));
		wizard = new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.ADD_MODE, null, object, null);
		dialog = open(wizard);
		text(dialog.getShell(), "Name : ").setText("f");
		assertEquals("There is an existing Property with the same name.", error(dialog));
		press(button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertFalse(wizard.isDirty());
		// Cancel leaves the ObjectParam with its one property.
		assertEquals(1, object.getProperties().size());
	}

	/**
	 * OK adds a value to a parameter node or changes the edited one, in the holder and in the
	 * values list at its position; OK without a change, cancel, or a parent that is no node change
	 * nothing.
	 */
	@Test
	public void theValueDialogChangesTheModelOnlyWhenOkChangesSomething() {
		ValuesParam param = valuesParam("vs", "a", "b");
		// Add mode: no holder is passed, so OK appends a new value to the parameter.
		EditValueHolderDialog dialog = (EditValueHolderDialog) open(new EditValueHolderDialog(Dialogs.workbenchShell(), "Add", param, null));
		text(dialog.getShell(), "Value :").setText("c");
		press(button(dialog.getShell(), IDialogConstants.OK_LABEL));
		assertTrue(dialog.isDirty());
		assertEquals(Arrays.asList("a", "b", "c"), param.getValues());
		// The new value shows both in getValues and as a third child node.
		assertEquals(3, param.getChildren().length);

		// The second child holds "b"; editing it must change both the holder and position 1 of the
		// values list.
		ValueHolder second = (ValueHolder) param.getChildren()[1];
		dialog = (EditValueHolderDialog) open(new EditValueHolderDialog(Dialogs.workbenchShell(), "Edit", param, second));
		// Edit mode fills the text with the holder's current value.
		assertEquals("b", text(dialog.getShell(), "Value :").getText());
		text(dialog.getShell(), "Value :").setText("B");
		press(button(dialog.getShell(), IDialogConstants.OK_LABEL));
		assertTrue(dialog.isDirty());
		assertEquals("B", second.getValue());
		assertEquals(Arrays.asList("a", "B", "c"), param.getValues());

		dialog = (EditValueHolderDialog) open(new EditValueHolderDialog(Dialogs.workbenchShell(), "Edit", param, second));
		// OK without a change leaves the dialog not dirty.
		press(button(dialog.getShell(), IDialogConstants.OK_LABEL));
		assertFalse(dialog.isDirty());
		dialog = (EditValueHolderDialog) open(new EditValueHolderDialog(Dialogs.workbenchShell(), "Edit", param, second));
		text(dialog.getShell(), "Value :").setText("x");
		press(button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertFalse(dialog.isDirty());
		// A String parent is not a parameter node, so OK with a value changes nothing and the list
		// stays a, B, c.
		dialog = (EditValueHolderDialog) open(new EditValueHolderDialog(Dialogs.workbenchShell(), "Add", "no node", null));
		text(dialog.getShell(), "Value :").setText("y");
		press(button(dialog.getShell(), IDialogConstants.OK_LABEL));
		assertFalse(dialog.isDirty());
		assertEquals(Arrays.asList("a", "B", "c"), param.getValues());
	}
}
