package org.welvelix.eclipse.tests.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.IMPORTS;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.field;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.labels;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.press;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.waitFor;
import static org.welvelix.eclipse.tests.webunit.WebunitFixture.widgets;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.tests.webunit.WebunitFixture;
import org.welvelix.eclipse.webunit.views.BrowserView;
import org.welvelix.eclipse.webunit.views.ResultView;
import org.welvelix.eclipse.webunit.views.ViewController;
import org.welvelix.eclipse.webunit.views.WebunitView;

/**
 * The web unit view's controller panel and result pane, driven through the view as a user drives
 * them, against a web server on localhost: what the buttons refuse and why, how Save reads the
 * config fields, how a running play is stopped or reset, the load test's fallbacks, and the
 * result pane's tabs, browser and widgets.
 */
public class WebunitControllerTest {

  /** One unit per check: a page that passes, one that is not XHTML, one that lacks its text. */
  private static final String CHECKS = IMPORTS + """
      class Checks extends TestSuites {
        Checks() {
          WebUnitSuite suite = new WebUnitSuite("checks", "Checks each setting")
          suite.addWebUnit(new WebUnit("home", "Opens the home page", "/home", "Welcome"))
          suite.addWebUnit(new WebUnit("broken", "Opens a page that is not XHTML", "/broken", "Broken"))
          suite.addWebUnit(new WebUnit("wrong", "Expects a text the page lacks", "/home", "Goodbye"))
          addSuite(suite)
        }
      }
      """;

  /** A suite whose only page answers after two seconds. */
  private static final String SLOW = IMPORTS + """
      class Slow extends WebUnitSuite {
        Slow() {
          super("load", "Waits for a slow page")
          addWebUnit(new WebUnit("slow", "Opens a slow page", "/slow", "Slow"))
        }
      }
      """;

  /**
   * Shared so the html tab's text can be compared with exactly what the server sends for the home
   * page.
   */
  private static final String HOME_PAGE = "<html><body><p>Welcome</p></body></html>";

  private WebunitFixture fixture_;

  @Before
  public void setUp() throws Exception {
    fixture_ = new WebunitFixture("webunitController");
    fixture_.page("/app/home", 200, 0, HOME_PAGE);
    // The unclosed br keeps this page from being XHTML, which is what the unit "broken" relies on.
    fixture_.page("/app/broken", 200, 0, "<html><body><p>Broken<br></p></body></html>");
    // Answers after 2000 ms, long enough for a play or the load test to be stopped while the
    // request still waits.
    fixture_.page("/app/slow", 200, 2000, "<html><body><p>Slow</p></body></html>");
  }

  @After
  public void tearDown() throws Exception {
    fixture_.dispose();
  }

  /**
   * Fires Selection on the tool item with this text in the browser view's first tool bar, and
   * fails if there is none.
   */
  private static void click(BrowserView browserView, String text) {
    for (ToolItem item : widgets(browserView, ToolBar.class).get(0).getItems()) {
      if (text.equals(item.getText())) {
        item.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    throw new AssertionError("no tool item " + text);
  }

  /** The index of the result pane's tab on show: 0 browser, 1 html, 2 error. */
  private static int resultTab(ResultView result) {
    // Relies on the tab folder being the result pane's first child.
    return ((TabFolder) result.getChildren()[0]).getSelectionIndex();
  }

  /**
   * Before a script is opened, play, next and the load test's Run are refused with the reason in
   * the error tab, which comes to front; reset, stop, the load test's Stop and Save do nothing, so
   * Save leaves even an interval that is not a number as it is.
   */
  @Test
  public void withoutSuitesRunsAreRefusedAndTheOtherButtonsDoNothing() throws Exception {
    // The view is shown without opening a script, so the controller has no suites.
    ViewController controller = ((WebunitView) fixture_.getPage().showView(WebunitFixture.VIEW_ID)).getViewController();
    ResultView result = controller.getResultView();
    Text error = result.getErrorView();
    for (String button : new String[] { ">>", "play", "Run" }) {
      // The error text and the browser tab are reset each round, so each button's own refusal and
      // its switch to the error tab are seen.
      error.setText("");
      result.showBrowser();
      press(controller, button);
      assertEquals(button, "The test suites is not initialized", error.getText());
      assertEquals(2, resultTab(result));
    }
    error.setText("");
    // Not a number; Save would turn it into 1000 if it read the fields, so the unchanged text
    // proves it did nothing.
    field(controller, "Interval").setText("soon");
    for (String button : new String[] { "reset", "stop", "Stop", "Save" }) {
      press(controller, button);
    }
    assertEquals("", error.getText());
    assertEquals("soon", field(controller, "Interval").getText());
    assertEquals("", controller.getUnitTestControlellerView().getUnitTestDescriptionWidget().getText());
  }

  /**
   * Save gives the player's client the URL, takes each validation as on only for "true" in any
   * case, and falls back to an interval of 1000 for text that is not a number; an interval of 0
   * plays the units back to back and marks the tree once at the end without showing descriptions.
   */
  @Test
  public void saveReadsValidationsIgnoringCaseAndFallsBackToInterval1000() throws Exception {
    ViewController controller = fixture_.open("Checks.groovy", CHECKS);
    Text description = controller.getUnitTestControlellerView().getUnitTestDescriptionWidget();
    // As the marks below show, the first flag turns on the text check and the second the XHTML
    // check; the third value is the interval.
    fixture_.save(controller, "TRUE", "no", "0");
    assertEquals("0", field(controller, "Interval").getText());
    press(controller, "play");
    // With an interval of 0 the tree is marked once, at the end, so waiting for the suite to leave
    // "[N" waits for the whole play.
    waitFor(() -> !labels(controller)[0].startsWith("[N"));
    assertArrayEquals(new String[] { "[X] checks", "[V] home", "[V] broken", "[X] wrong" }, labels(controller));
    assertEquals("", description.getText());
    // One request per unit.
    assertEquals(3, fixture_.hits());

    fixture_.save(controller, "no", "True", "abc");
    assertEquals("1000", field(controller, "Interval").getText());
    // The play ends right after marking the tree; until then next is refused.
    Thread.sleep(200);
    press(controller, "reset");
    // Three nexts run the three units one by one, so the description left is the third unit's.
    for (int i = 0; i < 3; i++) {
      press(controller, ">>");
    }
    assertArrayEquals(new String[] { "[X] checks", "[V] home", "[X] broken", "[V] wrong" }, labels(controller));
    assertEquals("Expects a text the page lacks", description.getText());
    press(controller, "play");
    waitFor(() -> description.getText().equals("Opens the home page"));
    press(controller, "stop");
  }

  /**
   * While a play runs (pausing between units), next is refused with the reason in the error tab;
   * reset interrupts it, rewinds and clears the tree, the html and the error; stop interrupts it,
   * marks the units run so far and rewinds, so next starts again from the first unit; a new play is
   * refused while a stopped one still waits to show its unit.
   */
  @Test
  public void runningPlayRefusesNextAndIsInterruptedByResetOrStop() throws Exception {
    ViewController controller = fixture_.open("Checks.groovy", CHECKS);
    ResultView result = controller.getResultView();
    Text description = controller.getUnitTestControlellerView().getUnitTestDescriptionWidget();
    StyledText html = (StyledText) result.getHtmlEditorView().getChildren()[0];
    // An interval of 1000 ms leaves pauses long enough to press buttons while the play runs.
    fixture_.save(controller, "true", "true", "1000");
    // Next runs the first unit and puts its page in the html tab, so there is something for reset
    // to clear.
    press(controller, ">>");
    assertEquals(HOME_PAGE, html.getText());
    // Cleared so the wait below sees the description set by the play, not the one set by next.
    description.setText("");
    press(controller, "play");
    waitFor(() -> description.getText().equals("Opens the home page"));
    press(controller, ">>");
    assertEquals("Test is running ...................", result.getErrorView().getText());
    assertEquals(2, resultTab(result));
    press(controller, "reset");
    // Reset writes "[N]" with no space, unlike the marks left by stop.
    assertArrayEquals(new String[] { "[N]checks", "[N]home", "[N]broken", "[N]wrong" }, labels(controller));
    assertEquals("", result.getErrorView().getText());
    assertEquals("", html.getText());
    // Longer than the interval, so a play still running would have sent a second request; the two
    // hits are the earlier next and the play's first unit.
    Thread.sleep(1500);
    assertEquals(2, fixture_.hits());

    description.setText("");
    press(controller, "play");
    waitFor(() -> description.getText().equals("Opens the home page"));
    press(controller, "stop");
    // Only the home unit ran before the stop, so it and its suite are marked and the rest stay
    // unmarked.
    assertArrayEquals(new String[] { "[V] checks", "[V] home", "[N] broken", "[N] wrong" }, labels(controller));
    // The play, interrupted in its pause, ends at once.
    Thread.sleep(200);
    press(controller, ">>");
    assertEquals("Opens the home page", description.getText());
    // Two earlier hits, one from this play and one from the next that started again from the first
    // unit.
    assertEquals(4, fixture_.hits());

    description.setText("");
    // Cleared so the refusal of the second play below is the only error text.
    result.getErrorView().setText("");
    press(controller, "play");
    // No UI events run, so the play waits for the UI thread to show the unit it has just run.
    long end = System.currentTimeMillis() + 10000;
    while (fixture_.hits() < 5 && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    Thread.sleep(500);
    // This stop comes while the play still waits to show its unit, so the play that follows is
    // refused.
    press(controller, "stop");
    press(controller, "play");
    assertEquals("Test is running ...................", result.getErrorView().getText());
    waitFor(() -> description.getText().equals("Opens the home page"));
    Thread.sleep(500);
    // The refused play sent no request.
    assertEquals(5, fixture_.hits());
  }

  /**
   * The load test takes one user and one session when the fields hold no number, and shows them;
   * while it runs, next is refused with the reason and the status shows the unfinished tasks, the
   * view still handling events; its Stop interrupts it and marks the tree, and the status ends as
   * done.
   */
  @Test
  public void loadTestFallsBackToOneUserAndSessionAndStopInterruptsIt() throws Exception {
    ViewController controller = fixture_.open("Slow.groovy", SLOW);
    // A short interval; the load test's own fields set its size.
    fixture_.save(controller, "true", "true", "20");
    Text users = field(controller, "N# Of Users");
    Text sessions = field(controller, "N# Of Sessions");
    // The status field is found by its starting text; get() fails the test if no field holds
    // "Done".
    Text status = widgets(controller, Text.class).stream().filter(t -> t.getText().equals("Done")).findFirst().get();
    // Neither text is a number, so both fall back to 1.
    users.setText("two");
    sessions.setText("");
    press(controller, "Run");
    assertEquals("1", users.getText());
    assertEquals("1", sessions.getText());
    press(controller, ">>");
    assertEquals("Load test is running ...................", controller.getResultView().getErrorView().getText());
    // The request reaches the server while its answer is delayed.
    waitFor(() -> fixture_.hits() == 1 && status.getText().equals("There are 1 unfinished tasks"));
    press(controller, "Stop");
    // The slow unit's answer never came, so Stop leaves it and its suite unmarked.
    assertArrayEquals(new String[] { "[N] load", "[N] slow" }, labels(controller));
    waitFor(() -> status.getText().equals("Done.............."));
    // Stopping sends no further request.
    assertEquals(1, fixture_.hits());
  }

  /**
   * The result pane: selecting a suite or unit in the tree shows its summary in the browser tab;
   * Preview renders the html tab's text there; Go opens the location typed and Back returns, the
   * location field following the browser. The tree, its items, the error text and the html editor
   * (which always wraps) can be read from other threads.
   */
  @Test
  public void resultPaneShowsSummariesPreviewsAndNavigates() throws Exception {
    ViewController controller = fixture_.open("Checks.groovy", CHECKS);
    ResultView result = controller.getResultView();
    Browser browser = result.getBrowserView().getBrowser();
    Tree tree = widgets(controller, Tree.class).get(0);
    TreeItem suite = tree.getItem(0);
    StyledText html = (StyledText) result.getHtmlEditorView().getChildren()[0];
    assertTrue(html.getWordWrap());

    // SWT normally throws when a widget is touched off the UI thread; the reads below succeed only
    // because these widgets allow it.
    tree.setData("tree");
    result.getErrorView().setData("error");
    html.setText("<html><body><p>Previewed</p></body></html>");
    TreeItem unit = suite.getItem(0);
    Text error = result.getErrorView();
    // An array, because the lambda cannot assign local variables.
    Object[] read = new Object[4];
    Thread reader = new Thread(() -> {
      read[0] = tree.getData();
      read[1] = unit.getData();
      read[2] = error.getData();
      read[3] = html.getText();
    });
    reader.start();
    // Joined before asserting, so every slot has been written.
    reader.join();
    assertArrayEquals(new Object[] { "tree", unit.getData(), "error", "<html><body><p>Previewed</p></body></html>" }, read);

    // The error tab is brought to front first, so the switch to tab 0 can only come from the
    // selection.
    result.showError();
    tree.setSelection(suite);
    // SWT sends no Selection event for setSelection, so the test sends it itself.
    tree.notifyListeners(SWT.Selection, new Event());
    assertEquals(0, resultTab(result));
    waitFor(() -> browser.getText().contains("Checks each setting"));
    // The third unit, whose summary carries its expected text.
    tree.setSelection(suite.getItem(2));
    tree.notifyListeners(SWT.Selection, new Event());
    waitFor(() -> browser.getText().contains("Expected text: Goodbye"));

    // The html tab is brought to front first, so the switch to tab 0 can only come from Preview.
    result.showHtmlEditor();
    press(result.getHtmlEditorView(), "Preview");
    assertEquals(0, resultTab(result));
    waitFor(() -> browser.getText().contains("Previewed"));

    BrowserView browserView = result.getBrowserView();
    Text location = widgets(browserView, Text.class).get(0);
    // The fixture serves its pages under /app/ on localhost.
    String base = "http://127.0.0.1:" + fixture_.port() + "/app/";
    location.setText(base + "home");
    click(browserView, "Go");
    waitFor(() -> location.getText().equals(base + "home") && browser.getText().contains("Welcome"));
    location.setText(base + "broken");
    click(browserView, "Go");
    waitFor(() -> location.getText().equals(base + "broken") && browser.getText().contains("Broken"));
    // The location field follows the browser back to the first page.
    click(browserView, "Back");
    waitFor(() -> location.getText().equals(base + "home"));
  }

  /**
   * Closing the view frees the browser view's icon; disposing the browser view itself frees its
   * icon and releases its widgets.
   */
  @Test
  public void closingTheViewOrDisposingTheBrowserViewFreesItsIcon() throws Exception {
    ViewController controller = fixture_.open("Checks.groovy", CHECKS);
    // The icon is read before the view closes, since it is checked afterwards.
    Image icon = icon(controller.getResultView().getBrowserView());
    fixture_.getPage().hideView(fixture_.getPage().findView(WebunitFixture.VIEW_ID));
    assertTrue(icon.isDisposed());

    // A shell of the test's own hosts a standalone browser view; the finally disposes it even when
    // the assertion fails.
    Shell shell = new Shell();
    try {
      BrowserView browserView = new BrowserView(shell);
      icon = icon(browserView);
      browserView.dispose();
      assertTrue(browserView.isDisposed() && icon.isDisposed());
    } finally {
      shell.dispose();
    }
  }

  private static Image icon(BrowserView browserView) throws Exception {
    // Read by field name, so renaming that field breaks this test.
    Field field = BrowserView.class.getDeclaredField("browserIcon_");
    field.setAccessible(true);
    return (Image) field.get(browserView);
  }
}
