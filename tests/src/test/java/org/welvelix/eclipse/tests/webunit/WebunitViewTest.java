package org.welvelix.eclipse.tests.webunit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.webunit.actions.OpenWebunitViewAction;
import org.welvelix.eclipse.webunit.views.ViewController;
import org.welvelix.eclipse.webunit.views.WebunitView;

import com.sun.net.httpserver.HttpServer;

/**
 * The web unit view as a user drives it: a Groovy suite of a Java project is opened with the
 * object action and played, step by step or under load, against a web server on localhost.
 */
public class WebunitViewTest {

	private static final String VIEW_ID = "org.welvelix.eclipse.webunit.views.WebunitView";

	private static final String IMPORTS = "import org.welvelix.test.web.*\nimport org.welvelix.test.web.unit.WebUnit\n";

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

	/** A script that extends TestSuites itself; its last page does not exist. */
	private static final String STEPS = IMPORTS + """
			class Steps extends TestSuites {
			  Steps() {
			    WebUnitSuite suite = new WebUnitSuite("steps", "Step by step")
			    suite.addWebUnit(new WebUnit("home", "Opens the home page", "/home", "Welcome"))
			    suite.addWebUnit(new WebUnit("broken", "Opens a page that is not XHTML", "/broken", "Broken"))
			    suite.addWebUnit(new WebUnit("missing", "Opens a page that does not exist", "/missing", null))
			    addSuite(suite)
			  }
			}
			""";

	private HttpServer mServer;

	private final AtomicInteger mHits = new AtomicInteger();

	private IProject mProject;

	private IWorkbenchPage mPage;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page("/app/home", 200, "<html><body><p>Welcome</p></body></html>");
		page("/app/news", 200, "<html><body><p>News</p></body></html>");
		page("/app/broken", 200, "<html><body><p>Broken<br></p></body></html>");
		page("/app/missing", 404, "<html><body>Not found</body></html>");
		mServer.start();

		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("webunit");
		mProject.create(null);
		mProject.open(null);
		IProjectDescription description = mProject.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		mProject.setDescription(description, null);
		IFolder src = mProject.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(mProject);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
				mProject.getFullPath().append("bin"), null);
		mPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@After
	public void tearDown() throws Exception {
		mServer.stop(0);
		mPage.setPartState(mPage.findViewReference(VIEW_ID), IWorkbenchPage.STATE_RESTORED);
		mPage.hideView(mPage.findView(VIEW_ID));
		mProject.delete(true, true, null);
	}

	private void page(String pPath, int pStatus, String pBody) {
		mServer.createContext(pPath, pExchange -> {
			mHits.incrementAndGet();
			byte[] body = pBody.getBytes(StandardCharsets.UTF_8);
			pExchange.sendResponseHeaders(pStatus, body.length);
			pExchange.getResponseBody().write(body);
			pExchange.close();
		});
	}

	/** Writes the script, runs the object action on it and saves the config with the server's URL. */
	private ViewController open(String pName, String pScript, String pValidateXhtml) throws Exception {
		IFile file = mProject.getFile("src/" + pName);
		file.create(new ByteArrayInputStream(pScript.getBytes(StandardCharsets.UTF_8)), true, null);
		OpenWebunitViewAction action = new OpenWebunitViewAction();
		action.setActivePart(null, mPage.showView(IPageLayout.ID_PROJECT_EXPLORER));
		action.selectionChanged(null, new StructuredSelection(file));
		action.run(null);
		WebunitView view = (WebunitView) mPage.findView(VIEW_ID);
		assertEquals(IWorkbenchPage.STATE_MAXIMIZED, mPage.getPartState(mPage.getReference(view)));
		ViewController controller = view.getViewController();
		field(controller, "URL").setText("http://localhost:" + mServer.getAddress().getPort() + "/app/");
		field(controller, "Validate XHTML").setText(pValidateXhtml);
		field(controller, "Interval").setText("20");
		press(controller, "Save");
		return controller;
	}

	private static List<Control> controls(Composite pParent) {
		List<Control> all = new ArrayList<>();
		for (Control child : pParent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				all.addAll(controls((Composite) child));
			}
		}
		return all;
	}

	private static void press(Composite pRoot, String pText) {
		for (Control c : controls(pRoot)) {
			if (c instanceof Button && pText.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + pText);
	}

	/** The text field that follows the label with the given text. */
	private static Text field(Composite pRoot, String pLabel) {
		List<Control> all = controls(pRoot);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label && pLabel.equals(((Label) all.get(i)).getText())) {
				return (Text) all.get(i + 1);
			}
		}
		throw new AssertionError("no field " + pLabel);
	}

	/** The labels of the tree: each suite followed by its units. */
	private static String[] labels(ViewController pController) {
		List<String> labels = new ArrayList<>();
		for (Control c : controls(pController)) {
			if (c instanceof Tree) {
				for (TreeItem suite : ((Tree) c).getItems()) {
					labels.add(suite.getText());
					for (TreeItem unit : suite.getItems()) {
						labels.add(unit.getText());
					}
				}
			}
		}
		return labels.toArray(new String[0]);
	}

	private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!pCondition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	@Test
	public void playMarksEachUnitAndRequiredSuitesComeFirst() throws Exception {
		ViewController controller = open("Suite.groovy", SUITE, "true");
		assertArrayEquals(new String[] { "login", "home", "pages", "news", "broken" }, labels(controller));
		press(controller, "play");
		waitFor(() -> !labels(controller)[4].startsWith("[N"));
		assertArrayEquals(new String[] { "[V] login", "[V] home", "[X] pages", "[V] news", "[X] broken" },
				labels(controller));
		assertEquals(3, mHits.get());
		press(controller, "stop");
	}

	@Test
	public void nextRunsOneUnitChecksStatusNotXmlWhenXhtmlIsOffAndResetRewinds() throws Exception {
		ViewController controller = open("Steps.groovy", STEPS, "false");
		press(controller, ">>");
		assertArrayEquals(new String[] { "[V] steps", "[V] home", "[N] broken", "[N] missing" }, labels(controller));
		Text description = controller.getUnitTestControlellerView().getUnitTestDescriptionWidget();
		assertEquals("Opens the home page", description.getText());
		StyledText html = (StyledText) controller.getResultView().getHtmlEditorView().getChildren()[0];
		assertEquals("<html><body><p>Welcome</p></body></html>", html.getText());
		press(controller, ">>");
		press(controller, ">>");
		assertArrayEquals(new String[] { "[X] steps", "[V] home", "[V] broken", "[X] missing" }, labels(controller));
		press(controller, ">>");
		assertEquals("Done....", description.getText());
		assertEquals(3, mHits.get());
		press(controller, "reset");
		assertArrayEquals(new String[] { "[N]steps", "[N]home", "[N]broken", "[N]missing" }, labels(controller));
		press(controller, ">>");
		assertEquals("Opens the home page", description.getText());
	}

	@Test
	public void scriptWithASyntaxErrorShowsItInTheErrorTab() throws Exception {
		ViewController controller = open("Bad.groovy", IMPORTS + "class Bad extends WebUnitSuite { Bad() { super(\"x\" } }", "true");
		String error = controller.getResultView().getErrorView().getText();
		assertTrue(error, error.contains("MultipleCompilationErrorsException") && error.contains("Bad.groovy"));
		assertEquals(0, labels(controller).length);
	}

	@Test
	public void loadTestOfTwoUsersAndTwoSessionsEndsDone() throws Exception {
		ViewController controller = open("Steps.groovy", STEPS, "true");
		field(controller, "N# Of Users").setText("2");
		field(controller, "N# Of Sessions").setText("2");
		Text status = (Text) controls(controller).stream().filter(c -> c instanceof Text
				&& ((Text) c).getText().equals("Done")).findFirst().get();
		press(controller, "Run");
		waitFor(() -> status.getText().equals("Done.............."));
		assertEquals(12, mHits.get());
	}
}
