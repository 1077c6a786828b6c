package org.welvelix.eclipse.tests.webunit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.IMPORTS;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.labels;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.press;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.waitFor;

import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.webunit.views.ViewController;

/**
 * The web unit view as a user drives it: a Groovy suite of a Java project is opened with the
 * object action and played against a web server on localhost.
 */
public class WebunitViewTest {

	/** A required suite with one unit, then a suite whose second page is not well-formed XML. */
	private static final String SUITE = IMPORTS + """
			class Suite extends WebUnitSuite {
			  Suite() {
			    super("pages", "Public pages")
			    WebUnitSuite login = new WebUnitSuite("login", "Signs in")
			    login.addWebUnit(new WebUnit("home", "Opens the home page", "/home", "Welcome"))
			    addRequiredSuite(login)
			    addWebUnit(new WebUnit("news", "Reads the news", "news", "News"))
			    addWebUnit(new WebUnit("broken", "Opens a page that is not XHTML", "/broken", "Broken"))
			  }
			}
			""";

	private WebunitFixture mFixture;

	@Before
	public void setUp() throws Exception {
		mFixture = new WebunitFixture("webunit");
		mFixture.page("/app/home", 200, 0, "<html><body><p>Welcome</p></body></html>");
		mFixture.page("/app/news", 200, 0, "<html><body><p>News</p></body></html>");
		// The unclosed br makes this page not well-formed XML, so it fails the XHTML check while
		// still containing "Broken".
		mFixture.page("/app/broken", 200, 0, "<html><body><p>Broken<br></p></body></html>");
	}

	@After
	public void tearDown() throws Exception {
		mFixture.dispose();
	}

	/** Opens the script in the view, which is maximized, and saves the config with the server's URL. */
	private ViewController open(String pName, String pScript) throws Exception {
		ViewController controller = mFixture.open(pName, pScript);
		IWorkbenchPage page = mFixture.getPage();
		assertEquals(IWorkbenchPage.STATE_MAXIMIZED, page.getPartState(page.findViewReference(WebunitFixture.VIEW_ID)));
		// Validate Unit and Validate XHTML are on, with an Interval of 20.
		mFixture.save(controller, "true", "true", "20");
		return controller;
	}

	@Test
	public void playMarksEachUnitAndRequiredSuitesComeFirst() throws Exception {
		ViewController controller = open("Suite.groovy", SUITE);
		// The required suite login and its unit are listed before the suite pages.
		assertArrayEquals(new String[] { "login", "home", "pages", "news", "broken" }, labels(controller));
		press(controller, "play");
		// broken is the last unit played; once its label loses the "[N" prefix it holds from
		// before play, all marks are read.
		waitFor(() -> !labels(controller)[4].startsWith("[N"));
		assertArrayEquals(new String[] { "[V] login", "[V] home", "[X] pages", "[V] news", "[X] broken" },
				labels(controller));
		// home, news and broken are each requested exactly once.
		assertEquals(3, mFixture.hits());
		press(controller, "stop");
	}

	@Test
	public void scriptWithASyntaxErrorShowsItInTheErrorTab() throws Exception {
		// The call to super lacks its closing parenthesis, so the script fails to compile and the
		// tree stays empty.
		ViewController controller = open("Bad.groovy", IMPORTS + "class Bad extends WebUnitSuite { Bad() { super(\"x\" } }");
		String error = controller.getResultView().getErrorView().getText();
		assertTrue(error, error.contains("MultipleCompilationErrorsException") && error.contains("Bad.groovy"));
		assertEquals(0, labels(controller).length);
	}
}
