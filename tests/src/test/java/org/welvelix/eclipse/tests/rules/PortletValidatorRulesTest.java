package org.welvelix.eclipse.tests.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.xmlvalidator.ExoSchemaBasedPortletValidator;
import org.welvelix.eclipse.core.xmlvalidator.IPortletDescriptorValidator;
import org.welvelix.eclipse.core.xmlvalidator.PortletDescriptorDelegator;
import org.welvelix.eclipse.core.xmlvalidator.PortletDescriptorValidatorProvider;
import org.welvelix.eclipse.core.xmlvalidator.PortletValidationProblemReporter;

/**
 * How a portlet.xml validator is chosen and run: the provider's choice among the contributions to
 * the validators extension point, the delegator that makes the contributed validator, and the
 * schema validator's runs that can't finish.
 */
public class PortletValidatorRulesTest {

	private static final String POINT = PortletDescriptorValidatorProvider.EXTENSION_POINT_ID;

	private static final String TESTS = "org.welvelix.eclipse.tests";

	private static final String MARKER = "org.welvelix.eclipse.core.portlet_problem";

	/**
	 * VALID gives no problem under the "2.0" validator, so any marker the tests below find comes
	 * from what they change.
	 */
	private static final String PORTLET_APP = "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\" version=\"2.0\">\n";

	private static final String VALID = PORTLET_APP
			+ "  <portlet>\n"
			+ "    <portlet-name>hello</portlet-name>\n"
			+ "    <portlet-class>a.Hello</portlet-class>\n"
			+ "    <supports><mime-type>text/html</mime-type></supports>\n"
			+ "    <portlet-info><title>Hello</title></portlet-info>\n"
			+ "  </portlet>\n"
			+ "</portlet-app>\n";

	private Contributions mContributions = new Contributions();

	private IProject mProject;

	private IFile mPortletXML;

	/**
	 * Messages of all statuses logged while a test runs; tearDown removes the listener, so it
	 * collects for one test only.
	 */
	private List<String> mLogged = Collections.synchronizedList(new ArrayList<>());

	private ILogListener mLogListener = (pStatus, pPlugin) -> mLogged.add(pStatus.getMessage());

	@Before
	public void setUp() throws CoreException {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("validatorRules");
		mProject.create(null);
		mProject.open(null);
		mPortletXML = mProject.getFile("portlet.xml");
		Platform.addLogListener(mLogListener);
	}

	@After
	public void tearDown() throws CoreException {
		Platform.removeLogListener(mLogListener);
		// Removed so that providers made later, in this class or others, don't see these
		// contributions.
		mContributions.removeAll();
		mProject.delete(true, null);
	}

	private void write(String pText) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8));
		if (mPortletXML.exists())
			mPortletXML.setContents(in, true, false, null);
		else
			mPortletXML.create(in, true, null);
	}

	/**
	 * Validates portlet.xml with the validator of the version as the validate operation does, and
	 * gives the markers that come of it.
	 */
	private IMarker[] validate(String pVersion, IProgressMonitor pMonitor) throws CoreException {
		PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(mPortletXML);
		// Markers left by an earlier call in the same test are cleared first, so only this run's
		// are returned.
		reporter.deleteAllProblems();
		new PortletDescriptorValidatorProvider().getValidator(pVersion, false).validate(reporter, pMonitor);
		reporter.reportProblems();
		return mPortletXML.findMarkers(MARKER, false, IResource.DEPTH_ZERO);
	}

	/**
	 * The class is only needed once the validator validates, so it serves wherever just the
	 * contributed settings matter.
	 */
	private static String validator(String pAttributes) {
		return "<validator class=\"no.such.Validator\" " + pAttributes + "/>";
	}

	/**
	 * Validators come sorted by the numeric value of their spec version, a missing version first;
	 * per version the lowest order wins (1 when not given); the default is the first in version
	 * order whose default-validator is "true" in any case.
	 */
	@Test
	public void validatorsAreSortedByVersionAndTheLowestOrderWins() {
		// Per version: 7.0 has orders 5, 2 and 3; 8.0 has order 3 against one without, so 1. "yes"
		// doesn't make a default, "TRUE" does; the last has no version.
		mContributions.add(TESTS, POINT, validator("portlet-version=\"10.0\" default-validator=\"TRUE\"")
				+ validator("portlet-version=\"9.0\" default-validator=\"true\"")
				+ validator("portlet-version=\"7.0\" order=\"5\" exo-version=\"a\"")
				+ validator("portlet-version=\"7.0\" order=\"2\" exo-version=\"b\"")
				+ validator("portlet-version=\"7.0\" order=\"3\" exo-version=\"c\"")
				+ validator("portlet-version=\"8.0\" order=\"3\" exo-version=\"d\"")
				+ validator("portlet-version=\"8.0\" default-validator=\"yes\" exo-version=\"e\"")
				+ validator("exo-version=\"none\""));
		PortletDescriptorValidatorProvider provider = new PortletDescriptorValidatorProvider();

		IPortletDescriptorValidator[] validators = provider.getValidators();
		String[] versions = new String[validators.length];
		for (int i = 0; i < validators.length; i++)
			versions[i] = validators[i].getSupportedSpecVersion();
		// 1.0 and 2.0 come from the plug-ins' own contributions; 10.0 after 9.0 shows the sort is
		// numeric.
		assertArrayEquals(new String[] { null, "1.0", "2.0", "7.0", "8.0", "9.0", "10.0" }, versions);
		assertEquals("b", provider.getValidator("7.0", false).getSupportedExoVersion());
		assertEquals("e", provider.getValidator("8.0", false).getSupportedExoVersion());
		assertFalse(provider.getValidator("8.0", false).isDefault());
		// 10.0 is a default too, yet 9.0 is the default as it comes first.
		assertTrue(provider.getValidator("10.0", false).isDefault());
		assertEquals("9.0", provider.getDefaultValidator().getSupportedSpecVersion());
	}

	/**
	 * A version is matched exactly; an unknown one gives the default only when that is asked for, a
	 * null or empty one always gives it.
	 */
	@Test
	public void anUnknownVersionFallsBackToTheDefaultOnlyWhenAsked() {
		mContributions.add(TESTS, POINT, validator("portlet-version=\"9.0\" default-validator=\"true\""));
		PortletDescriptorValidatorProvider provider = new PortletDescriptorValidatorProvider();
		IPortletDescriptorValidator fallback = provider.getDefaultValidator();

		assertEquals("2.0", provider.getValidator("2.0", true).getSupportedSpecVersion());
		// "2.00" equals 2.0 as a number yet finds nothing.
		assertNull(provider.getValidator("2.00", false));
		assertSame(fallback, provider.getValidator("2.00", true));
		assertSame(fallback, provider.getValidator(null, false));
		assertSame(fallback, provider.getValidator("", false));
	}

	/** Reports the settings it holds, to show what the delegator gives the validator it makes. */
	public static class SettingsValidator extends ExoSchemaBasedPortletValidator {

		/**
		 * Counts every instance made, across tests, so a test compares with the count it starts
		 * from.
		 */
		static int sMade;

		public SettingsValidator() {
			sMade++;
		}

		public void validate(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {
			pReporter.addWarning(getSupportedSpecVersion() + " " + getSupportedExoVersion() + " " + isDefault() + " "
					+ getOrder(), 1, 0);
		}
	}

	/**
	 * The delegator makes the contributed validator once, on the first validation, with the
	 * settings made until then, and passes later settings on; a validator it can't make is logged
	 * and tried again next time; without a configuration element nothing is made.
	 */
	@Test
	public void theDelegatorMakesItsValidatorOnceAndPassesItsSettingsOn() throws Exception {
		mContributions.add(TESTS, POINT, "<validator class=\"" + SettingsValidator.class.getName()
				+ "\" portlet-version=\"5.0\" exo-version=\"exo-2\" default-validator=\"true\" order=\"4\"/>"
				+ validator("portlet-version=\"5.5\""));
		write(VALID);
		PortletDescriptorValidatorProvider provider = new PortletDescriptorValidatorProvider();
		PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(mPortletXML);
		int made = SettingsValidator.sMade;
		IPortletDescriptorValidator delegator = provider.getValidator("5.0", false);
		// The validator is made here, with the contributed settings.
		delegator.validate(reporter, null);
		delegator.setSupportedSpecVersion("5.1");
		delegator.setSupportedExoVersion("exo-3");
		delegator.setDefault(false);
		delegator.setOrder(7);
		// The settings made since reach the same validator, giving "5.1 exo-3 false 7".
		delegator.validate(reporter, null);
		provider.getValidator("5.5", false).validate(reporter, null);
		// Making the missing class fails on each call and is logged each time.
		provider.getValidator("5.5", false).validate(reporter, null);
		new PortletDescriptorDelegator(null).validate(reporter, null);
		reporter.reportProblems();

		assertEquals(made + 1, SettingsValidator.sMade);
		List<String> messages = new ArrayList<>();
		for (IMarker marker : mPortletXML.findMarkers(MARKER, false, IResource.DEPTH_ZERO))
			messages.add(marker.getAttribute(IMarker.MESSAGE, ""));
		Collections.sort(messages);
		assertEquals(Arrays.asList("5.0 exo-2 true 4", "5.1 exo-3 false 7"), messages);
		assertEquals(2, Collections.frequency(mLogged, "Could not create a portlet validator"));
		assertTrue(mLogged.contains("Can not delegate the validation because the configuration element is missing!!"));
	}

	/**
	 * Schema entries without a namespace or a location are left out; the parser still validates,
	 * finding no schema for the document.
	 */
	@Test
	public void incompleteSchemaEntriesAreLeftOut() throws Exception {
		// One entry lacks a location, the other a namespace, so the validator gets no schema at
		// all.
		mContributions.add(TESTS, POINT, "<validator class=\"" + ExoSchemaBasedPortletValidator.class.getName()
				+ "\" portlet-version=\"4.0\"><schema-entry namespace-uri=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\"/>"
				+ "<schema-entry schema-location=\"lib/schemas/portlet-app_2_0.xsd\"/></validator>");
		write(VALID);
		IMarker[] markers = validate("4.0", null);
		assertEquals(1, markers.length);
		// cvc-elt.1 is the parser's error for a root it finds no declaration for.
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, ""), markers[0].getAttribute(IMarker.MESSAGE, "").startsWith("cvc-elt.1"));
	}

	/**
	 * A run cancelled before it starts reports nothing, even on an invalid file; one cancelled
	 * while parsing ends in one problem on the whole file; the caller's context class loader is
	 * restored.
	 */
	@Test
	public void aCancelledValidationStopsWithoutPositions() throws Exception {
		write(PORTLET_APP + "<wrong/></portlet-app>\n");
		NullProgressMonitor cancelled = new NullProgressMonitor();
		// Cancelled before the run, so not even the wrong element is reported.
		cancelled.setCanceled(true);
		assertEquals(0, validate("2.0", cancelled).length);

		write(VALID);
		// Cancels at the first element the parser reports, once parsing is under way.
		NullProgressMonitor cancelling = new NullProgressMonitor() {
			public void subTask(String pName) {
				if (pName.startsWith("processing tag"))
					setCanceled(true);
			}
		};
		// The run must leave the thread's context class loader as it found it, cancelled or not.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		IMarker[] markers = validate("2.0", cancelling);
		assertSame(loader, Thread.currentThread().getContextClassLoader());
		assertEquals(1, markers.length);
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, "").endsWith("user stopped validation operation."));
		// -1 is the lookup default: the problem has no line.
		assertEquals(-1, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
	}

	/**
	 * A malformed file is reported once, where it breaks; a document the parser can't read
	 * becomes one problem on the whole file, and a file that can't be read at all is logged.
	 */
	@Test
	public void unreadableDocumentsAreReportedOnce() throws Exception {
		write(PORTLET_APP + "  <portlet>\n</portlet-app>\n");
		IMarker[] markers = validate("2.0", null);
		assertEquals(1, markers.length);
		assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));

		// A DTD the validator has to load but can't, in the project folder.
		String dtd = new File(mProject.getLocation().toFile(), "missing.dtd").toURI().toString();
		write("<!DOCTYPE portlet-app SYSTEM \"" + dtd + "\">\n" + VALID);
		markers = validate("2.0", null);
		assertEquals(1, markers.length);
		assertEquals("Could not read or access all the documents required to perform the portlet validation",
				markers[0].getAttribute(IMarker.MESSAGE, ""));

		// A file that doesn't exist: nothing can be read, and no marker can be made on it.
		PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(mProject.getFile("missing.xml"));
		new PortletDescriptorValidatorProvider().getValidator("2.0", false).validate(reporter, null);
		reporter.reportProblems();
		assertTrue(mLogged.toString(), mLogged.stream().anyMatch(m -> m.startsWith("Encountered unknown problem")));
		assertTrue(mLogged.contains("Could not create a marker to indicate a portlet problem"));
	}
}
