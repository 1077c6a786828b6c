package org.welvelix.eclipse.tests.webunit;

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
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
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
import org.welvelix.eclipse.webunit.actions.OpenWebunitViewAction;
import org.welvelix.eclipse.webunit.views.ViewController;
import org.welvelix.eclipse.webunit.views.WebunitView;

import com.sun.net.httpserver.HttpServer;

/**
 * What the web unit view tests share: a web server on localhost that counts its hits, a Java
 * project holding the scripts, the view opened on a script through the object action, and the
 * widgets of the view.
 */
public class WebunitFixture {

	public static final String VIEW_ID = "org.welvelix.eclipse.webunit.views.WebunitView";

	public static final String IMPORTS = "import org.welvelix.test.web.*\nimport org.welvelix.test.web.unit.WebUnit\n";

	private final HttpServer mServer;

	private final AtomicInteger mHits = new AtomicInteger();

	private final IProject mProject;

	private final IWorkbenchPage mPage;

	/** Starts the server, with no pages yet, and creates the Java project with its source folder. */
	public WebunitFixture(String pProjectName) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No executor is set, so requests are handled one at a time on the server's default thread
		// and a delayed page holds up the next.
		mServer.start();
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject(pProjectName);
		mProject.create(null);
		mProject.open(null);
		IProjectDescription description = mProject.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		mProject.setDescription(description, null);
		IFolder src = mProject.getFolder("src");
		src.create(true, true, null);
		JavaCore.create(mProject).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
				mProject.getFullPath().append("bin"), null);
		mPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Stops the server, restores and hides the view, and deletes the project. */
	public void dispose() throws Exception {
		// Stop waits 0 seconds for exchanges still open.
		mServer.stop(0);
		if (mPage.findViewReference(VIEW_ID) != null) {
			// The view is opened maximized, so it is restored before it is hidden.
			mPage.setPartState(mPage.findViewReference(VIEW_ID), IWorkbenchPage.STATE_RESTORED);
			mPage.hideView(mPage.findView(VIEW_ID));
		}
		mProject.delete(true, true, null);
	}

	/** Serves the body at the path with the status, after the delay in milliseconds. */
	public void page(String pPath, int pStatus, long pDelay, String pBody) {
		// A hit is counted before the delay, so hits() includes requests still waiting for their
		// response.
		mServer.createContext(pPath, pExchange -> {
			mHits.incrementAndGet();
			try {
				Thread.sleep(pDelay);
			} catch (InterruptedException ex) {
				// An interrupted delay sends no response.
				return;
			}
			byte[] body = pBody.getBytes(StandardCharsets.UTF_8);
			// The length header is the UTF-8 byte count, which can exceed the string length.
			pExchange.sendResponseHeaders(pStatus, body.length);
			pExchange.getResponseBody().write(body);
			pExchange.close();
		});
	}

	public int hits() {
		return mHits.get();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public IWorkbenchPage getPage() {
		return mPage;
	}

	/** Writes the script and runs the object action on it, which shows its suites in the view. */
	public ViewController open(String pName, String pScript) throws Exception {
		IFile file = mProject.getFile("src/" + pName);
		file.create(new ByteArrayInputStream(pScript.getBytes(StandardCharsets.UTF_8)), true, null);
		OpenWebunitViewAction action = new OpenWebunitViewAction();
		// The action needs an active part, so the Project Explorer is shown and passed with the
		// script file as its selection.
		action.setActivePart(null, mPage.showView(IPageLayout.ID_PROJECT_EXPLORER));
		action.selectionChanged(null, new StructuredSelection(file));
		action.run(null);
		return ((WebunitView) mPage.findView(VIEW_ID)).getViewController();
	}

	/** Fills the Config tab with the server's URL and the given values, then presses Save. */
	public void save(ViewController pController, String pValidateUnit, String pValidateXhtml, String pInterval) {
		// Pages are registered under /app/, so the units' paths "/home" and "news" resolve against
		// this URL.
		field(pController, "URL").setText("http://localhost:" + port() + "/app/");
		field(pController, "Validate Unit").setText(pValidateUnit);
		field(pController, "Validate XHTML").setText(pValidateXhtml);
		field(pController, "Interval").setText(pInterval);
		press(pController, "Save");
	}

	public static <T> List<T> widgets(Control pRoot, Class<T> pKind) {
		List<T> found = new ArrayList<T>();
		if (pKind.isInstance(pRoot)) {
			found.add(pKind.cast(pRoot));
		}
		if (pRoot instanceof Composite) {
			for (Control child : ((Composite) pRoot).getChildren()) {
				found.addAll(widgets(child, pKind));
			}
		}
		return found;
	}

	/**
	 * Only the first button with this text gets a Selection event, sent by hand rather than a real
	 * click; no match is an assertion failure.
	 */
	public static void press(Composite pRoot, String pText) {
		for (Button button : widgets(pRoot, Button.class)) {
			if (pText.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + pText);
	}

	/** The text field that follows the label with the given text. */
	public static Text field(Composite pRoot, String pLabel) {
		List<Control> all = widgets(pRoot, Control.class);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label && pLabel.equals(((Label) all.get(i)).getText())) {
				return (Text) all.get(i + 1);
			}
		}
		throw new AssertionError("no field " + pLabel);
	}

	/** The labels of the tree: each suite followed by its units. */
	public static String[] labels(ViewController pController) {
		List<String> labels = new ArrayList<String>();
		// Only the first Tree of the view is read, and only two levels.
		for (TreeItem suite : widgets(pController, Tree.class).get(0).getItems()) {
			labels.add(suite.getText());
			for (TreeItem unit : suite.getItems()) {
				labels.add(unit.getText());
			}
		}
		return labels.toArray(new String[0]);
	}

	/**
	 * Must run on the UI thread, as Display.getCurrent is null elsewhere; events are pumped so
	 * asynchronous updates land, with 10 ms sleeps when idle and a 30 s limit.
	 */
	public static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!pCondition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
